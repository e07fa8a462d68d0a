/*
 * Shows the current user's exchange orders. requestData fetches a page of 20 with the token and
 * pageNo, and handleResponse turns each entry of data.rows into a PointRecord row tagged with the
 * user id and category_type "2". The cursor loader reads back only rows matching that user and
 * category into PointDetailAdapter. An empty rows array or an empty cursor shows the no-data view.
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
import com.valrara.thin.adapter.PointDetailAdapter;
import com.valrara.thin.net.RequestHelper;
import com.valrara.thin.provider.ThinContract.PointRecord;
import com.valrara.thin.widget.EmptyView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExchangeRecordFragment extends BaseListFragment {
    public static BaseListFragment newInstance() {
        // Request id 27 also serves as the title, "27".
        final int mRequestId = 27;
        String mTitle = String.valueOf(mRequestId);

        ExchangeRecordFragment fragment = new ExchangeRecordFragment();

        // Passes the id, title and layout to the base class's setup for this instance.
        BaseListFragment.newInstance(mRequestId, mTitle, R.layout.fragment_base_item_layout, fragment);

        return fragment;
    }


    @Override
    protected void requestData() {
        Map<String, String> params = new HashMap<>();
        params.put("token", UserManager.getToken());
        params.put("page", String.valueOf(pageNo));
        // Page size is fixed at 20; pageNo is kept by the base class.
        params.put("size", "20");
        RequestHelper.requestJson(activity, "https://api.example/thin/api/v1/shop/list_order.json", params, requestCallback, false);
    }

    @Override
    protected void onNoData() {
        // The message reads "You have no exchange records yet!".
        emptyView.setState(EmptyView.State.NO_DATA, "您还没有兑换记录！");
        // Clears the click listener so tapping the empty view does nothing here.
        emptyView.setOnClickListener(null);
    }

    @Override
    protected void onCursorLoaded(Loader<Cursor> cursorLoader, Cursor cursor) {
        // The base class handles the cursor first; the no-data check then runs on every load,
        // including when no rows exist for this user.
        super.onCursorLoaded(cursorLoader, cursor);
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
    protected void bindData(int arg2, Cursor c) {
    }

    @Override
    protected boolean handleResponse(JSONObject jsonObject) {
        try {
            ContentResolver cr = activity.getContentResolver();
            // Expects data.rows. A missing data object throws, the catch-all below catches it, and
            // nothing is inserted.
            JSONArray jsonArray = jsonObject.optJSONObject("data").optJSONArray("rows");

            int length = jsonArray.length();
            if (length > 0) {
                ContentValues[] cvArray = new ContentValues[length];
                for (int i = 0; i < length; i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    ContentValues cv = new ContentValues();
                    // The user id and category "2" must match the loader's selection, or the
                    // inserted rows never appear in this list.
                    cv.put("user_id", UserManager.getUserId());
                    cv.put("id", object.optString("id"));
                    cv.put("state", object.optString("status"));
                    cv.put("price", object.optString("amount"));
                    cv.put("created_at", object.optString("created_at"));
                    JSONObject item = object.optJSONObject("item");
                    cv.put("item_id", item.optString("id"));
                    cv.put("description", item.optString("name"));
                    cv.put("category_type", "2");
                    // Only the first row of page 1 is flagged first_page.
                    if (i == 0 && pageNo == 1) {
                        cv.put("first_page", true);
                    }
                    cvArray[i] = cv;
                }
                if (cr != null) {
                    int bulkCount = cr.bulkInsert(PointRecord.contentUri, cvArray);
                    if (bulkCount > 0) {
                        // False is returned on this path and every other path.
                        return false;
                    }
                }
            } else {
                // An empty rows array shows the no-data view on any page, e.g. page 2 as well as
                // page 1.
                onNoData();
            }

        } catch(Exception e){
            e.printStackTrace();
        }

        return false;
    }

    @Override
    protected CursorAdapter createAdapter(int requestId) {
        // The adapter is created without a cursor.
        PointDetailAdapter adapter = new PointDetailAdapter(getActivity(), null);
        return adapter;
    }

    @Override
    protected Loader<Cursor> createCursorLoader(int id, Bundle bundle) {
        // Selects rows for the current user in category "2", with no sort order.
        return new CursorLoader(getActivity(), PointRecord.contentUri, null, "user_id=? AND category_type=?",
                new String[]{UserManager.getUserId(), "2"}, null);
    }

    @Override
    protected boolean needsRequest(boolean is_prepared, boolean is_created, long last_no_data_time) {
        // Ignores all arguments, so a request is always wanted.
        return true;
    }

}
