/*
 * Shows the signed-in user's trial applications as a paged list cached in ThinContract.Apply.
 * requestData asks for page pageNo in pages of 20. handleResponse checks the result code, writes
 * the rows tagged with the current user id, and clears the user's cache when page 1 comes back
 * empty. createCursorLoader then reads rows for that same user id, so the list shows whatever the
 * provider holds for the user. Tapping a row opens ApplyUseActivity for that application.
 */
package com.valrara.thin.fragment;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import androidx.cursoradapter.widget.CursorAdapter;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.valrara.thin.R;
import com.valrara.thin.action.UserManager;
import com.valrara.thin.activity.ApplyUseActivity;
import com.valrara.thin.adapter.ApplyListAdapter;
import com.valrara.thin.net.RequestHelper;
import com.valrara.thin.provider.ThinContract;
import com.valrara.thin.widget.EmptyView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApplyListFragment extends BaseListFragment {

    /**
     * Builds the fragment and passes list id 44, tag "44" and the shared base item layout to the
     * base class's setup.
     */
    public static BaseListFragment newInstance() {
        String tag = String.valueOf(44);
        ApplyListFragment obj = new ApplyListFragment();
        BaseListFragment.newInstance(44, tag, R.layout.fragment_base_item_layout, obj);
        return obj;
    }

    @Override
    protected void requestData() {
        Map<String, String> params = new HashMap<>();
        params.put("token", UserManager.getToken());
        // pageNo comes from the base class; size is fixed at 20 rows per page.
        params.put("page", String.valueOf(pageNo));
        params.put("size", String.valueOf(20));
        RequestHelper.requestJson(activity, "https://api.example/thin/api/v1/product/list_apply", params, requestCallback, false);
    }


    /**
     * Shows the empty view in its NO_DATA state with this screen's message, and does nothing if
     * the base class has no emptyView.
     */
    @Override
    protected void onNoData() {
        if (null != emptyView) {
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setState(EmptyView.State.NO_DATA, "您还没有申请任何试用");
        }
    }

    /**
     * Returns true for every call, so every refresh hits the server.
     */
    @Override
    protected boolean needsRequest(boolean isFirstTime,
                                boolean hasAutoRefreshed, long oldTimestamp) {
        return true;
    }

    @Override
    protected Loader<Cursor> createCursorLoader(int id, Bundle args) {
        return new CursorLoader(activity,
                ThinContract.Apply.contentUri,
                null,
                "user_id=? ",
                new String[]{UserManager.getUserId()}, null);
    }

    @Override
    protected void initViews2(LayoutInflater inflater, View content) {
    }

    /**
     * Returns false on every path. A missing result object, a nonzero result.code or a missing
     * rows array stops the work before anything is written.
     */
    @Override
    protected boolean handleResponse(JSONObject result) {
        JSONObject resultCode = result.optJSONObject("result");
        if (null == resultCode) {
            return false;
        }
        try {
            int code = resultCode.getInt("code");
            if (code != 0) {
                return false;
            }
            JSONObject data = result.optJSONObject("data");
            JSONArray array = data.optJSONArray("rows");
            if (null == array) {
                return false;
            }
            int length = array.length();
            ContentResolver contentResolver = activity.getContentResolver();
            // Sized to the row count, so each slot is filled even when a single row fails to
            // parse.
            ContentValues[] valueSet = new ContentValues[length];
            if (length > 0) {
                for (int i = 0; i < length; i++) {
                    JSONObject operation = array.optJSONObject(i);
                    ContentValues cv = new ContentValues();
                    // A failure inside one row is printed and the row is still stored with the
                    // fields put before the failure, so one bad row does not drop the page.
                    try {
                        //write to db
                        cv.put("created_at", operation.optString("created_at"));
                        cv.put("apply_id", operation.optString("id"));
                        // Rows are tagged with the local user id, not a value from the response;
                        // the loader and the page-1 delete both select on this column.
                        cv.put("user_id", UserManager.getUserId());
                        cv.put("apply_status", operation.optString("status"));

                        JSONObject type = operation.optJSONObject("trial_product");
                        // The product fields are written only when trial_product is present and
                        // non-empty; otherwise those columns are left out of the row.
                        if (null != type && type.length() > 0) {
                            cv.put("product_id", type.optString("id"));
                            cv.put("product_name", type.optString("product_name"));
                            cv.put("product_pic", type.optString("product_pic"));
                            cv.put("product_url", type.optString("url"));
                        }

                        // Marks the first row of page 1 only; later pages never set first_page.
                        if (i == 0 && pageNo == 1) {
                            cv.put("first_page", true);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    valueSet[i] = cv;
                }
                if (null != contentResolver) {
                    contentResolver.bulkInsert(ThinContract.Apply.contentUri, valueSet);
                }
            } else if (pageNo == 1) {
                activity.getContentResolver().delete(ThinContract.Apply.contentUri,
                        "user_id =? ",
                        new String[]{UserManager.getUserId()});
                onNoData();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected CursorAdapter createAdapter(int id) {
        return new ApplyListAdapter(activity, null);
    }

    /**
     * Opens ApplyUseActivity with type 1, the product id, the product URL and the apply id. Rows
     * missing either id are ignored; the URL may be null.
     */
    @Override
    protected void bindData(int position, Cursor cursor) {
        String id = cursor.getString(cursor.getColumnIndex("apply_id"));
        String productId = cursor.getString(cursor.getColumnIndex("product_id"));
        String url = cursor.getString(cursor.getColumnIndex("product_url"));
        if (!TextUtils.isEmpty(productId) && !TextUtils.isEmpty(id)) {
            startActivity(new Intent(activity, ApplyUseActivity.class)
                    .putExtra("type", 1)
                    .putExtra("product_id", productId)
                    .putExtra("apply_url", url)
                    .putExtra("apply_id", id));
        }
    }
}
