/*
 * Shows the current user's points log, tagged with category "1", as a paged list backed by a
 * content provider. requestData asks the JSON endpoint for one page of up to 20 rows, and
 * handleResponse turns each row into ContentValues that are bulk-inserted into
 * ThinContract.PointRecord. createCursorLoader then reads back only rows matching the same user id
 * and category, which feeds a PointGainAdapter. An empty response or an empty cursor switches the
 * EmptyView to its no-data message.
 */
package com.valrara.thin.fragment;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.valrara.thin.R;
import com.valrara.thin.action.UserManager;
import com.valrara.thin.adapter.PointGainAdapter;
import com.valrara.thin.net.RequestHelper;
import com.valrara.thin.provider.ThinContract;
import com.valrara.thin.widget.EmptyView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PointsLogFragment2 extends BaseListFragment {

    @Override
    protected void requestData() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("token", UserManager.getToken());
        // pageNo comes from the base class, and the page size stays fixed at 20.
        map.put("page", String.valueOf(pageNo));
        map.put("size", "20");
        RequestHelper.requestJson(activity, "https://api.example/thin/api/v1/points/list_points_log.json", map, requestCallback, false);
    }

    @Override
    protected void onNoData() {
        emptyView.setState(EmptyView.State.NO_DATA, "您还没有积分记录！");
        emptyView.setOnClickListener(null);
    }

    @Override
    protected void onCursorLoaded(Loader<Cursor> loader, Cursor cursor) {
        super.onCursorLoaded(loader, cursor);
        // The empty state is set after the base class has handled the cursor, and it covers both a
        // null cursor and one with zero rows.
        if (cursor == null || cursor.getCount() == 0) {
            onNoData();
        }
    }

    @Override
    protected void initViews2(LayoutInflater inflater, View v) {
        listView.setDividerHeight(0);
        listView.setDivider(null);
    }

    @Override
    protected boolean handleResponse(JSONObject response) {
        try {
            ContentResolver resolver = activity.getContentResolver();
            JSONObject dataObj = response.optJSONObject("data");
            // If the data object or rows array is missing, optJSONObject or optJSONArray returns
            // null and the next call throws, which the catch below only logs.
            JSONArray pointArray = dataObj.optJSONArray("rows");
            int len = pointArray.length();
            if (len > 0) {
                ContentValues[] cvs = new ContentValues[len];
                for (int i = 0; i < len; i++) {
                    JSONObject obj = pointArray.getJSONObject(i);
                    ContentValues cv = new ContentValues();
                    // The user id and category "1" written here are the same values the cursor
                    // loader's selection filters on, so stored rows show up in this list.
                    cv.put("user_id", UserManager.getUserId());
                    cv.put("price", obj.optString("delta"));
                    cv.put("description", obj.optString("description"));
                    cv.put("created_at", obj.optString("created_at"));
                    cv.put("category_type", "1");
                    // Only the first row of page 1 is marked first_page; for example, no row from
                    // page 2 sets it.
                    if (i == 0 && pageNo == 1) {
                        cv.put("first_page", true);
                    }
                    cvs[i] = cv;
                }
                if (resolver != null) {
                    int n = resolver.bulkInsert(ThinContract.PointRecord.contentUri, cvs);
                    // Every path returns false, so the result does not report whether any rows
                    // were stored.
                    if (n > 0) return false;
                }
            } else {
                // An empty rows array on any page, not only the first, shows the no-data message.
                onNoData();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected void bindData(int position, Cursor cursor) {

    }

    @Override
    protected boolean needsRequest(boolean isSuccess, boolean accessEnable, long currentTime) {
        // A request is always wanted, whatever the earlier success, access flag or time.
        return true;
    }

    @Override
    protected androidx.cursoradapter.widget.CursorAdapter createAdapter(int layoutId) {
        // layoutId is ignored, and the adapter starts with no cursor until the loader delivers
        // one.
        return new PointGainAdapter(this.getActivity(), null);
    }

    @Override
    protected Loader<Cursor> createCursorLoader(int id, Bundle args) {
        return new CursorLoader(getActivity(), ThinContract.PointRecord.contentUri, null,
                "user_id=? AND category_type=?",
                new String[]{UserManager.getUserId(), "1"}, null);
    }

    public static BaseListFragment newInstance() {
        // The same value 26 is passed to the base initializer both as the numeric id and, as a
        // string, as the tag.
        String tagId = String.valueOf(26);
        PointsLogFragment2 fragment = new PointsLogFragment2();
        BaseListFragment.newInstance(26, tagId, R.layout.fragment_base_item_layout, fragment);
        return fragment;
    }
}
