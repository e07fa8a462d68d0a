/*
 * Shows the current user's system messages from the local MessageNotify provider table, newest
 * first, with pull refresh and paging disabled and nothing requested from the network. bindData
 * acts on one row: it opens the detail screen that matches system_type and clears the row's is_new
 * flag. A long press asks for confirmation and leaves the deletion to DeleteClickListener, which
 * reads this fragment's cursor. When the loaded cursor is null or empty, the empty view shows a
 * no-data message.
 */
package com.valrara.thin.fragment;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import androidx.cursoradapter.widget.CursorAdapter;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.valrara.thin.R;
import com.valrara.thin.action.UserManager;
import com.valrara.thin.activity.ReplyDetailActivity;
import com.valrara.thin.activity.SocialDetailActivity;
import com.valrara.thin.adapter.NotifyAdapter;
import com.valrara.thin.provider.ThinContract;
import com.valrara.thin.util.DialogUtils;
import com.valrara.thin.widget.EmptyView;

import org.json.JSONObject;

public class SystemMessageFragment extends BaseListFragment implements AdapterView.OnItemLongClickListener{

    public static BaseListFragment newInstance(){
        // Channel 8 goes to the base setup both as the type and as its string form, together with
        // the list layout.
        String channel = String.valueOf(8);
        BaseListFragment baseFragment = new SystemMessageFragment();
        BaseListFragment.newInstance(8, channel, R.layout.fragment_base_item_layout, baseFragment);
        return baseFragment;
    }

    @Override
    protected void requestData() {

    }

    @Override
    protected boolean handleResponse(JSONObject rootObject) {
        // No response is parsed, because the rows come only from the provider.
        return false;
    }


    @Override
    protected void onNoData() {
        emptyView.setState(EmptyView.State.NO_DATA, "您还未收到任何系统消息哦！");
        // Clearing the listener means a tap on the empty view does nothing.
        emptyView.setOnClickListener(null);
    }

    @Override
    protected void bindData(int position, Cursor cursor) {

        int type = cursor.getInt(cursor.getColumnIndex("system_type"));
        int channel = cursor.getInt(cursor.getColumnIndex("channel"));
        String topicId = cursor.getString(cursor.getColumnIndex("topic_id"));
        String notifyId = cursor.getString(cursor.getColumnIndex("notify_id"));
        String data = cursor.getString(cursor.getColumnIndex("data"));
        int new_mes = cursor.getInt(cursor.getColumnIndex("is_new"));

        // Channel 3 rows only have is_new cleared and open no screen.
        if(channel == 3){
            ContentValues values = new ContentValues(2);
            values.put("is_new", 0);
            activity.getContentResolver().update(ThinContract.MessageNotify.contentUri, values, "notify_id=?", new String[]{notifyId});
            return;
        }

        // Types 12 and 16 open SocialDetailActivity with the channel as type, and types 13 to 15
        // and 31 open ReplyDetailActivity. Other types, such as 17 and 29, open nothing but are
        // still marked read below.
        switch (type) {
            case 12:
            case 16:
                activity.startActivity(new Intent(activity, SocialDetailActivity.class).putExtra("type", channel).putExtra("id", topicId));
                break;
            case 13:
            case 14:
            case 15:
                // Type 13 sends type 0, while types 14 and 15 send the channel; for example, type
                // 15 on channel 2 sends 2.
                int type2 = 0;
                //app跳转的type区分
                if(type != 13)
                    type2 = channel;

                startActivity(new Intent(activity, ReplyDetailActivity.class).putExtra("type", type2).putExtra("id", topicId).putExtra("data", data));
                break;
            case 31:
                // Competition replies send data as both topic_id and data, with sending enabled.
                startActivity(new Intent(activity, ReplyDetailActivity.class).putExtra("type", 0).putExtra("id", topicId).putExtra("topic_id", data).putExtra("data", data)
                        .putExtra("is_competition", true).putExtra("send_able", true));
                break;
        }

        // Only unread rows cause a provider update.
        if(new_mes >= 1){
            ContentValues values = new ContentValues(2);
            values.put("is_new", 0);
            activity.getContentResolver().update(ThinContract.MessageNotify.contentUri, values, "notify_id=?", new String[]{notifyId});
        }
    }

    @Override
    protected void initViews2(LayoutInflater inflater, View view) {
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);
        listView.setOnItemLongClickListener(this);
    }

    @Override
    protected CursorAdapter createAdapter(int type) {
        // The adapter starts without a cursor, which the loader supplies later.
        return new NotifyAdapter(activity, null);
    }

    /**
     * 删除一条消息
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // The raw list position is passed on, and DeleteClickListener subtracts one from it to
        // reach the cursor row.
        DeleteClickListener listener = new DeleteClickListener(this, position);
        DialogUtils.showConfirmDialog(activity, "提示", "是否删除这条消息？", "确定", "取消", listener);
        // Returning true consumes the long press.
        return true;
    }

    @Override
    protected void onCursorLoaded(Loader<Cursor> loader, Cursor data) {
        super.onCursorLoaded(loader, data);
        if(data == null || data.getCount() == 0)
            onNoData();
    }

    @Override
    protected Loader<Cursor> createCursorLoader(int id, Bundle args) {
        // Selects types 12 to 17 inclusive, 29 and 31 for the current user, whose id is passed as
        // a bind argument.
        String selection = "userId =? AND (system_type = 29 OR system_type = 31 OR system_type BETWEEN 12 AND 17 )";

        return new CursorLoader(getActivity(), ThinContract.MessageNotify.contentUri,
                null, selection,
                new String[]{UserManager.getUserId()}, "update_time DESC ");
    }
}
