/*
 * Lists, page by page, the groups returned by the sign-in list endpoint for the user id held in
 * tagId, caching them in the Groups provider table tagged with group_type "me" plus tagId.
 * needsRequest uses a saved timestamp to decide whether an automatic load hits the network.
 * handleResponse stores the rows and refreshes that timestamp and page, and the CursorLoader reads
 * the same tagged rows back. Tapping a group opens its detail screen for a logged-in user and
 * shows a login prompt otherwise.
 */
package com.valrara.thin.fragment;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.cursoradapter.widget.CursorAdapter;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.valrara.thin.R;
import com.valrara.thin.action.UserManager;
import com.valrara.thin.activity.GroupDetailActivity;
import com.valrara.thin.activity.SplashActivity;
import com.valrara.thin.adapter.GroupListAdapter;
import com.valrara.thin.config.PrefsHelper;
import com.valrara.thin.net.RequestHelper;
import com.valrara.thin.provider.ThinContract;
import com.valrara.thin.util.CommonUtils;
import com.valrara.thin.util.DialogUtils;
import com.valrara.thin.util.NetworkUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SignedGroupListFragment extends BaseListFragment {

    public static BaseListFragment newInstance(String groupType) {
        // Every instance uses loader id 200000; groupType is passed as the tag id, and requestData
        // later sends tagId as user_id.
        int loaderId = 200000;
        String tagId = groupType;
        BaseListFragment fragment = new SignedGroupListFragment();
        BaseListFragment.newInstance(loaderId, tagId, R.layout.fragment_group_layout, fragment);
        return fragment;
    }

    @Override
    protected void requestData() {
        Map<String,String> param = new HashMap<>();
        param.put("token", UserManager.getToken());
        param.put("user_id", tagId);
        param.put("page",String.valueOf(pageNo));
        param.put("size", "20");
        RequestHelper.requestJson(activity, "https://api.example/thin/api/v1/signin/list_user_signin.json", param, requestCallback, false);
    }

    @Override
    protected void onNoData() {
        showEmptyView("没有内容");
    }

    @Override
    protected void bindData(int position, Cursor cursor) {
        if(CommonUtils.isLoggedIn()) {
            if (cursor != null) {
                String id = cursor.getString(cursor.getColumnIndex("group_id"));
                String name = cursor.getString(cursor.getColumnIndex("group_name"));
                startActivity(new Intent(activity, GroupDetailActivity.class).putExtra("groupID", id).putExtra("groupName", name));
            }
        }else{
            //未登录
            DialogUtils.showConfirmDialog(activity, null, "登录瘦啦，解锁更多精彩功能", "取消", "去登录", (dialog, which) -> {
                // The positive button only dismisses; the other button opens SplashActivity with
                // login set, in a new task that clears the existing one, so the current screens
                // are discarded.
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    dialog.dismiss();
                } else {
                    Intent intent = new Intent(activity, SplashActivity.class).putExtra("login", true).putExtra("kick", false);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    activity.startActivity(intent);
                    dialog.dismiss();
                }
            });
        }
    }

    @Override
    protected void initViews2(LayoutInflater inflater, View rootView) {
        listView.setDivider(null);
        listView.setDividerHeight(0);
    }



    @Override
    protected boolean handleResponse(JSONObject json) {
        try {
            ContentResolver resolver = activity.getContentResolver();
            JSONObject data = json.optJSONObject("data");
            // A missing data or rows object throws inside the try and is printed, and the call
            // reports false as in every other outcome.
            JSONArray array = data.optJSONArray("rows");
            int size = array.length();
            if (size > 0) {
                ContentValues[] values = new ContentValues[size];
                for (int i = 0; i < size; i++) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    ContentValues value = new ContentValues();
                    value.put("group_id", jsonObject.optString("id"));
                    // Both category_id and group_type get a "me" prefix; the loader selects on
                    // group_type, so for tagId 42 the rows are tagged "me42".
                    value.put("category_id", "me" + jsonObject.optString("category_id"));
                    value.put("group_name", jsonObject.optString("name"));
                    value.put("group_desc", jsonObject.optString("description"));
                    value.put("group_size", jsonObject.optString("member_count"));
                    value.put("group_image", jsonObject.optString("image"));
                    value.put("group_time", jsonObject.optString("created_at"));
                    value.put("group_type", "me" + tagId);
                    value.put("group_is_recommond", "1");
                    // Only the first row of page 1 gets first_page set to true.
                    if(i == 0 && pageNo == 1) {
                        value.put("first_page", true);
                    }
                    values[i] = value;
                }
                // The request time and page are saved only when the insert added rows, so
                // needsRequest keeps asking for the list until a load stores something.
                if (resolver != null && resolver.bulkInsert(ThinContract.Groups.contentUri,values) > 0) {
                    SharedPreferences.Editor prefs = PrefsHelper.getRequestPrefs(activity).edit();
                    prefs.putLong("prefs_topic_list_last_request_" + tagId, System.currentTimeMillis());
                    prefs.putInt("prefs_topic_list_current_page_" + tagId, pageNo);
                    prefs.commit();
                }
            } else {
                // An empty reply shows the empty view on any page, not only the first.
                onNoData();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected CursorAdapter createAdapter(int loaderId) {
        return new GroupListAdapter(activity, null);
    }

    @Override
    protected boolean needsRequest( boolean isLoadNext, boolean manual, long valid) {
        // Loading the next page or a manual refresh always requests.
        if (isLoadNext || manual) {
            return true;
        }
        long last = PrefsHelper.getRequestTime(activity, "prefs_topic_list_last_request_" + tagId, 0);
        // A valid of 0 means no window was supplied: one hour (3,600,000 ms) on Wi-Fi, twelve
        // hours (43,200,000 ms) otherwise.
        if (valid == 0) {
            if (NetworkUtils.isWifi(activity)) {
                valid = 3600000L;
            } else {
                valid = 43200000L;
            }
        }
        // Requests when no time was ever saved or the saved time is further off than the window in
        // either direction; a request two hours ago gives 7,200,000 ms, enough to refresh on Wi-Fi
        // but not otherwise.
        return last == 0 || Math.abs(System.currentTimeMillis() - last) > valid;

    }

    @Override
    protected Loader<Cursor> createCursorLoader(int id, Bundle args) {
        // Reads every column of rows tagged "me" plus tagId, with no sort order.
        return new CursorLoader(activity, ThinContract.Groups.contentUri, null,
                "group_type=? ", new String[]{"me" + tagId}, null);
    }
}
