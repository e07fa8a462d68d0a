/*
 * Lists the current user's lottery prizes from the local PrizeRecord table. requestData sends only
 * the token. handleResponse stores each returned prize with the current user id, which the
 * CursorLoader filters on, and shows the redeem link once prizes are stored. An empty first page,
 * or a parse failure that deletes no rows, shows the empty view.
 */
package com.valrara.thin.fragment;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.cursoradapter.widget.CursorAdapter;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.valrara.thin.R;
import com.valrara.thin.ThinApp;
import com.valrara.thin.action.UserManager;
import com.valrara.thin.activity.WebViewActivity;
import com.valrara.thin.adapter.PrizeRecordAdapter;
import com.valrara.thin.net.RequestHelper;
import com.valrara.thin.provider.ThinContract;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PrizeRecordFragment extends BaseListFragment {

    private View noStoreView;

    /**
     * 31 is used both as the loader id and, as text, as the tag id.
     */
    public static BaseListFragment newInstance() {
        String tagId = String.valueOf(31);
        PrizeRecordFragment fragment = new PrizeRecordFragment();
        BaseListFragment.newInstance(31, tagId, R.layout.fragment_prize_record_layout, fragment);
        return fragment;
    }

    @Override
    protected void requestData() {
        Map<String, String> params = new HashMap();
        params.put("token", UserManager.getToken());
        RequestHelper.requestJson(activity, "https://api.example/thin/api/v1/activity/lottery/list_user_prize", params, requestCallback, false);
    }

    @Override
    protected void onNoData() {
        // Shows the empty view with empty text and hides the redeem link.
        showEmptyView("");
        noStoreView.setVisibility(View.GONE);
    }

    @Override
    protected Loader<Cursor> createCursorLoader(int id, Bundle args) {
        return new CursorLoader(activity, ThinContract.PrizeRecord.CONTENT_URI, null, "user_id =? ", new String[] {UserManager.getUserId()}, null);
    }

    @Override
    protected CursorAdapter createAdapter(int id) {
        return new PrizeRecordAdapter(activity, null);
    }

    @Override
    protected void initViews2(LayoutInflater inflater, View root) {
        View footView = inflater.inflate(R.layout.fragment_prize_record_footer_layout, null);
        listView.addFooterView(footView);
        listView.setDivider(null);
        listView.setDividerHeight(0);
        noStoreView = root.findViewById(R.id.no_store_tv);
        // Taps on the redeem link go to onOtherClick.
        noStoreView.setOnClickListener(this);
    }

    @Override
    protected void onOtherClick(View view) {
        super.onOtherClick(view);
        switch (view.getId()) {
            case R.id.no_store_tv:
                // Opens the redeem page in a web view, with the user's token appended to the URL
                // query.
                activity.startActivity(new Intent(activity, WebViewActivity.class)
                        .putExtra("url", "https://api.example/thin/activities/microdiet/address.jsp?token=" + UserManager.getToken())
                        .putExtra("name", "兑奖"));
                break;
            default:
                break;
        }
    }

    @Override
    protected boolean handleResponse(JSONObject response) {
        try {
            ContentResolver resolver = activity.getContentResolver();
            JSONArray array = response.getJSONArray("data");
            int size = array.length();
            // Each prize is stored with the current user id, and the first row of page 1 carries
            // first_page; after the insert the redeem link is shown.
            if (size > 0) {
                // 保存奖品记录
                ContentValues[] values = new ContentValues[size];
                for (int i = 0; i < size; i++) {
                    JSONObject object = array.getJSONObject(i);
                    ContentValues value = new ContentValues();

                    value.put("prize_id", object.optString("id"));
                    value.put("prize_name", object.optString("name"));
                    value.put("prize_url", object.optString("url"));
                    value.put("prize_code", object.optString("code"));
                    value.put("prize_time", object.optString("created_at"));
                    value.put("prize_description", object.optString("description"));
                    value.put("user_id", UserManager.getUserId());

                    if (i == 0 && pageNo == 1)
                        value.put("first_page", true);
                    values[i] = value;
                }
                if (resolver != null)
                    resolver.bulkInsert(ThinContract.PrizeRecord.CONTENT_URI, values);
                noStoreView.setVisibility(View.VISIBLE);
            } else {
                // An empty first page deletes this user's stored prizes and then shows the empty
                // view; an empty later page changes nothing.
                if (pageNo == 1 && ThinApp.instance != null) {
                    resolver.delete(ThinContract.PrizeRecord.CONTENT_URI, "user_id =? ", new String[] {UserManager.getUserId()});
                    onNoData();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On any parse error the user's stored prizes are deleted; if any rows were deleted
            // the method returns without calling onNoData, otherwise the empty view is shown.
            Application app = ThinApp.instance;
            if (app != null && app.getContentResolver().delete(ThinContract.PrizeRecord.CONTENT_URI, "user_id =? ", new String[] {UserManager.getUserId()}) > 0)
                return false;
            onNoData();
        }
        return false;
    }

    @Override
    protected void bindData(int id, Cursor cursor) {
    }
}
