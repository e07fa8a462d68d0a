/*
 * Shows the signed-in user's system notifications straight from the MessageNotify provider table,
 * without any network request: requestData is empty, handleResponse reports false, and pull
 * refresh and load-more are turned off. A tap opens a screen chosen by system_type. A long press
 * asks for confirmation before deleting that row from the provider.
 */
package com.valrara.thin.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import androidx.cursoradapter.widget.CursorAdapter;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.valrara.thin.R;
import com.valrara.thin.action.UserManager;
import com.valrara.thin.activity.StaffReplyActivity;
import com.valrara.thin.activity.SystemNotifyDetailActivity;
import com.valrara.thin.adapter.MessageListAdapter;
import com.valrara.thin.provider.ThinContract;
import com.valrara.thin.util.DialogUtils;
import com.valrara.thin.widget.EmptyView;

import org.json.JSONObject;

public class NotifyListFragment extends BaseListFragment implements AdapterView.OnItemLongClickListener {

    public static BaseListFragment newInstance() {
        // Fixed loader id 8, with the same number as the topic type string.
        int loaderId = 8;
        String topicType = String.valueOf(8);
        BaseListFragment fragment = new NotifyListFragment();
        newInstance(loaderId, topicType, R.layout.fragment_base_item_layout,fragment);
        return fragment;
    }

    @Override
    protected void initViews2(LayoutInflater inflater, View rootView) {
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);
        listView.setOnItemLongClickListener(this);
    }

    @Override
    protected boolean handleResponse(JSONObject json) {
        return false;
    }

    @Override
    protected void requestData() {

    }

    @Override
    protected void onNoData() {
        emptyView.setState(EmptyView.State.NO_DATA, "您还未收到任何系统消息哦！");
        emptyView.setOnClickListener(null);
    }

    @Override
    protected void bindData(int position, Cursor cursor) {
        int systemType = cursor.getInt(cursor.getColumnIndex("system_type"));
        // system_type 27 opens the staff reply screen, passing topic_id as log_id and notify_id as
        // customer_id.
        if (systemType == 27) {
            String logId = cursor.getString(cursor.getColumnIndex("topic_id"));
            String customerId = cursor.getString(cursor.getColumnIndex("notify_id"));
            /**跳转到喊店页面*/
            activity.startActivity(new Intent(activity, StaffReplyActivity.class).putExtra("log_id", logId).putExtra("customer_id", customerId).putExtra("is_show", true));
        } else if (systemType >= 20 && systemType != 24) {
            String content = cursor.getString(cursor.getColumnIndex("content"));
            if (!TextUtils.isEmpty(content)) {
                /**转到系统消息页面*/
                activity.startActivity(new Intent(activity, SystemNotifyDetailActivity.class).putExtra("detail", content));
            }
        }

    }

    @Override
    protected CursorAdapter createAdapter(int loaderId) {
        return new MessageListAdapter(activity, null);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, final long id) {
        // Any button first cancels the dialog; only the positive button deletes.
        DialogInterface.OnClickListener listener = (dialog, which) -> {
            dialog.cancel();
            if (which == DialogInterface.BUTTON_POSITIVE) {
                // List positions run one ahead of cursor rows, so position 3 deletes row 2 and
                // position 0 deletes nothing.
                if (position > 0 && cursor != null && cursor.moveToPosition(position - 1)) {
                    String _id = cursor.getString(cursor.getColumnIndex("_id"));

                    getActivity().getContentResolver().delete(ThinContract.MessageNotify.contentUri, "_id =? ", new String[]{_id});
                }
            }
        };
        DialogUtils.showConfirmDialog(activity, "提示", "是否删除这条消息？", "确定", "取消", listener);
        // Returning true consumes the long press, so it does not also trigger a normal item click.
        return true;
    }

    @Override
    protected void onCursorLoaded(Loader<Cursor> loader, Cursor data) {
        super.onCursorLoaded(loader, data);
        // A missing or empty cursor switches the empty view to the no-data state.
        if (data == null || data.getCount() == 0) {
            onNoData();
        }
    }

    @Override
    protected Loader<Cursor> createCursorLoader(int id, Bundle args) {
        // Keeps the current user's rows whose system_type is below 12 or above 17 and is not 29 or
        // 31, newest update_time first; 15 and 29 are excluded, while 18 is shown.
        return new CursorLoader(getActivity(), ThinContract.MessageNotify.contentUri, null,
                "userId=? AND (system_type <12 OR system_type >17) AND system_type<>29 AND system_type<>31",
                new String[]{UserManager.getUserId()}, "update_time DESC ");
    }
}
