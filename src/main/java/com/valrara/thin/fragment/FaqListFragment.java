/*
 * Shows the FAQ list, which is read from the Faq content-provider table through a CursorLoader.
 * requestData asks the server for one page of 20 entries. handleResponse bulk-inserts the returned
 * rows into that same table, and the loader then supplies them to FaqAdapter. needsRequest returns
 * true, so every load goes to the network, and pulling neither refreshes nor loads more.
 */
package com.valrara.thin.fragment;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.cursoradapter.widget.CursorAdapter;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.valrara.thin.R;
import com.valrara.thin.action.UserManager;
import com.valrara.thin.adapter.FaqAdapter;
import com.valrara.thin.net.RequestHelper;
import com.valrara.thin.provider.ThinContract;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FaqListFragment extends BaseListFragment {

    public static BaseListFragment newInstance() {
        // The tag id is the string form of the same loader type 10 that is passed to the base
        // setup.
        String tagId = String.valueOf(10);
        FaqListFragment fragment = new FaqListFragment();
        BaseListFragment.newInstance(10
                , tagId, R.layout.fragment_base_item_with_title_layout, fragment);
        return fragment;
    }

    @Override
    protected Loader<Cursor> createCursorLoader(int id, Bundle args) {
        // No selection or sort order is given, so every Faq row is returned in whatever order the
        // provider uses.
        return new CursorLoader(activity, ThinContract.Faq.contentUri, null, null, null, null);
    }

    @Override
    protected void bindData(int loaderId, Cursor cursor) {
    }

    @Override
    protected void initViews2(LayoutInflater inflater, View rootView) {
        rootView.setBackgroundResource(R.color.white);
        setLeftImage(R.drawable.icon_back);
        setTitle("常见问题");
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);
        listView.setDivider(null);
        int height = getResources().getDimensionPixelOffset(R.dimen.family_account_line_spacing);
        // Divider height is half the family_account_line_spacing pixel offset, rounded down by
        // integer division; for example, 15 px gives 7 px.
        listView.setDividerHeight(height / 2);
        emptyView.setVisibility(View.GONE);
    }

    @Override
    protected CursorAdapter createAdapter(int type) {
        return new FaqAdapter(activity, null);
    }

    @Override
    protected void onNoData() {
        showEmptyView("没有内容");
    }

    @Override
    protected boolean needsRequest(boolean clearCache, boolean firstPage, long expireTime) {
        // Returns true for every combination of clearCache, firstPage and expireTime, so cached
        // rows never skip the request.
        return true;
    }

    @Override
    protected void requestData() {
        Map<String, String> params = new HashMap<>();
        params.put("token", UserManager.getToken());
        params.put("page", String.valueOf(pageNo));
        params.put("size", "20");
        RequestHelper.requestJson(activity, "https://api.example/app/api/v1/issue/list_issue.json", params,
                requestCallback, false);
    }

    @Override
    protected void onOtherClick(View v) {
        v.getId();
    }

    /** 常见问题 */
    @Override
    protected boolean handleResponse(JSONObject json) {
        try {
            ContentResolver resolver = activity.getContentResolver();
            JSONObject dataObj = json.optJSONObject("data");
            // If data or rows is absent, the null dereference is caught below and logged, and
            // onNoData is not called.
            JSONArray arr = dataObj.optJSONArray("rows");
            int len = arr.length();
            if (len > 0) {
                ContentValues[] rows = new ContentValues[len];
                JSONObject jObject;
                for (int i = 0; i < len; i++) {
                    jObject = arr.getJSONObject(i);
                    ContentValues cv = new ContentValues(8);
                    cv.put("faq_id"
                            , jObject.optString("id"));
                    cv.put("title"
                            , jObject.optString("title"));
                    cv.put("reply"
                            , jObject.optString("reply"));
                    cv.put("seq"
                            , jObject.optString("seq"));
                    cv.put("created_at"
                            , jObject.optString("created_at"));
                    // Only the first row of page 1 carries first_page; later rows and later pages
                    // leave it out.
                    if (i == 0 && pageNo == 1) {
                        cv.put("first_page", true);
                    }
                    rows[i] = cv;
                }
                if (resolver != null) {
                    int result = resolver.bulkInsert(ThinContract.Faq.contentUri, rows);
                    // Both this branch and the fall-through return false, so the result is false
                    // whether or not rows were inserted.
                    if(result>0){
                        return false;
                    }
                }
            } else {
                onNoData();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
