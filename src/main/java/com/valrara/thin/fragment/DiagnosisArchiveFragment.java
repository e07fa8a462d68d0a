/*
 * Shows the archive list of one customer, whose id is the tagId argument. requestData fetches the
 * list for that id. handleResponse caches each entry in CourseHistory with course_user_id set to
 * the id, and the cursor loader reads back only that customer's rows for CourseHistoryAdapter.
 * bindData opens CourseDetailActivity for the archive at the cursor.
 */
package com.valrara.thin.fragment;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.valrara.thin.R;
import com.valrara.thin.activity.CourseDetailActivity;
import com.valrara.thin.adapter.CourseHistoryAdapter;
import com.valrara.thin.net.RequestHelper;
import com.valrara.thin.provider.ThinContract;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class DiagnosisArchiveFragment extends BaseListFragment {

    /**
     * The tagId given here is the customer id used by the request, the cache writes and the
     * loader, and the loader id is fixed at 10000. BaseListFragment.newInstance sets the arguments
     * on the given fragment, and its return value is not used.
     */
    public static BaseListFragment newInstance(String tagId) {
        int loaderId = 10000;
        BaseListFragment fragment = new DiagnosisArchiveFragment();
        BaseListFragment.newInstance(loaderId, tagId, R.layout.fragment_base_item_layout, fragment);
        return fragment;
    }

    @Override
    protected void requestData() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("customer_id", tagId);
        RequestHelper.requestJson(activity, "http://api.example/thin/api/v1/diagnosis/archive_list", params, requestCallback, false);
    }

    @Override
    protected String getTitle() {
        return "";
    }

    @Override
    protected void onNoData() {
        showEmptyView("您没有日志");
    }

    @Override
    protected void onOtherClick(View v) {
    }

    @Override
    protected void bindData(int position, Cursor cursor) {
        if (cursor != null) {
            try {
                String courseId = cursor.getString(cursor.getColumnIndex("course_id"));
                // archiveId carries the row's course_id, and id carries the customer id from
                // tagId.
                activity.startActivity(new Intent(activity, CourseDetailActivity.class).putExtra("archiveId", courseId)
                        .putExtra("id", tagId));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    protected void initViews2(LayoutInflater inflater, View view) {
        listView.setDividerHeight(0);
        listView.setDivider(null);
    }

    @Override
    protected boolean handleResponse(JSONObject response) {
        try {
            // The "data" field is the row array itself, with no nested object around it.
            JSONArray rows = response.optJSONArray("data");
            // With no rows, cached rows for this customer are deleted, and the empty state appears
            // only when nothing was deleted.
            if (rows == null || rows.length() == 0) {
                try {
                    if (activity.getContentResolver().delete(ThinContract.CourseHistory.CONTENT_URI, "course_user_id =? ", new String[]{tagId}) > 0) {
                        return false;
                    }
                    onNoData();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }
            int n = rows.length();
            ContentValues[] values = new ContentValues[n];
            for (int i = 0; i < n; i++) {
                // getJSONObject throws on an element that is not an object, so the outer catch
                // skips the insert for the whole response.
                JSONObject course = rows.getJSONObject(i);
                ContentValues value = new ContentValues();
                value.put("course_name", course.optString("course"));
                value.put("course_id", course.optString("id"));
                value.put("total_weight", course.optString("loss_weight"));
                value.put("start_time", course.optString("start_date"));
                value.put("end_time", course.optString("end_date"));
                value.put("course_user_id", tagId);
                // first_page goes on the first row only when the response has fewer than 100 rows;
                // for example 3 rows flag row 0, and 100 rows flag none.
                if (i == 0 && n < 100) {
                    value.put("first_page", true);
                }
                values[i] = value;
            }
            // handleResponse returns false on every path, including after rows were inserted.
            if (activity.getContentResolver().bulkInsert(ThinContract.CourseHistory.CONTENT_URI, values) > 0) {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected androidx.cursoradapter.widget.CursorAdapter createAdapter(int resLayout) {
        return new CourseHistoryAdapter(activity, null);
    }

    @Override
    protected androidx.loader.content.Loader<Cursor> createCursorLoader(int loaderId, Bundle args) {
        return new androidx.loader.content.CursorLoader(activity, ThinContract.CourseHistory.CONTENT_URI, null, "course_user_id =? ", new String[]{tagId}, null);
    }
}
