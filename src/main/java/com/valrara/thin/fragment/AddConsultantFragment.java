/*
 * Shows the consultants of one store and lets the user open a consultant's profile from the list,
 * from a search screen or by scanning a QR code. requestData fetches the store's advisors, and
 * handleResponse turns each row into ContentValues and bulk-inserts them into
 * ThinContract.StaffIds. createCursorLoader reads those rows back, filtered by list_type 2 and the
 * current storeId, and feeds the ConsultantAdapter. The storeId field is shared by the request,
 * the insert and the loader, so all three must agree on the same store for rows to show up.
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
import android.widget.ImageView;

import androidx.cursoradapter.widget.CursorAdapter;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.valrara.thin.R;
import com.valrara.thin.action.UserManager;
import com.valrara.thin.activity.SearchActivity;
import com.valrara.thin.activity.UserDetailActivity;
import com.valrara.thin.adapter.ConsultantAdapter;
import com.valrara.thin.adapter.GridCursorAdapter;
import com.valrara.thin.net.RequestHelper;
import com.valrara.thin.provider.ThinContract;
import com.valrara.thin.util.ToastUtil;
import com.valrara.thin.widget.SelectMenuView;
import com.valrara.thin.zxing.activity.CaptureActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * List screen whose left button goes back, whose right button starts the QR scanner and whose
 * second right button starts a search.
 */
public class AddConsultantFragment extends BaseListFragment implements
        GridCursorAdapter.OnGridClickListener {


    /**
     * The store whose consultants are listed; when it is empty no request is made, and the loader
     * still filters on it.
     */
    String storeId;
    String province, city, area, store;
    SelectMenuView selectMenu;
    String summary;
    String hint;
    String label;
    String note;

    /**
     * Builds the fragment and hands its list id 1, tag "1" and layout to the base class's setup.
     */
    public static BaseListFragment newInstance() {
        String tag = String.valueOf(1);
        AddConsultantFragment obj = new AddConsultantFragment();
        BaseListFragment.newInstance(1, tag, R.layout.fragment_add_consultant_layout, obj);
        return obj;
    }

    @Override
    protected void requestData() {
        if (!TextUtils.isEmpty(storeId)) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("token", UserManager.getToken());
            params.put("store_id", storeId);
            // Only token and store_id are sent and no page number, so a single request returns the
            // whole list; pull-to-load-more is turned off in initViews2 to match.
            RequestHelper.requestJson(activity, "https://api.example/thin/api/v1/advisor/list_advisor_by_store.json", params, requestCallback, false);
        }
    }

    /**
     * Returns true whatever the arguments, so a request is made every time the base class asks,
     * with no timestamp-based skipping.
     */
    @Override
    protected boolean needsRequest(boolean isFirstTime,
                                boolean hasAutoRefreshed, long oldTimestamp) {
        return true;
    }

    @Override
    protected void onNoData() {
        showEmptyView("这里什么都没有");
    }

    @Override
    protected void initViews2(LayoutInflater inflater, View content) {
        listView.setPullLoadEnable(false);
        setLeftImage(R.drawable.icon_back);
        setRightImage(R.drawable.icon_scan);
        // A second right-hand action slot is reused as the search button, and clicks on it come
        // back through onOtherClick.
        ImageView rightView = (ImageView) content.findViewById(R.id.action_image_right2);
        rightView.setImageResource(R.drawable.icon_search);
        rightView.setOnClickListener(this);

        listView.setDividerHeight(0);
        listView.setDivider(null);
        selectMenu = (SelectMenuView) content.findViewById(R.id.select_menu);
        // SelectMenuListener receives this fragment so the menu can act on it when its selection
        // changes.
        selectMenu.setOnMenuSelectDataChangedListener(new SelectMenuListener(this));
    }

    @Override
    protected void onOtherClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.action_image_right2:
                startActivity(new Intent(activity, SearchActivity.class));
                break;
        }
    }

    /**
     * Maps each element of data.rows to one StaffIds row and writes them all in one bulkInsert;
     * any parse error is printed and the insert is skipped. It always returns false.
     */
    @Override
    protected boolean handleResponse(final JSONObject result) {
        ContentValues[] values = null;
        ContentResolver resolver = activity.getContentResolver();
        try {
            JSONObject data = result.getJSONObject("data");
            JSONArray array = data.getJSONArray("rows");
            int size = array.length();
            // Starts from the field, but is replaced by each row's store.id when that row carries
            // a store object.
            String storeId = this.storeId;
            values = new ContentValues[size];
            for (int i = 0; i < size; i++) {
                JSONObject object = array.getJSONObject(i);
                ContentValues contentValues = new ContentValues(8);
                contentValues.put("staff_id", object.optString("id"));
                contentValues.put("name", object.optString("name"));
                contentValues.put("work_start", object.optString("work_start"));
                contentValues.put("head_icon", object.optString("head_image"));
                contentValues.put("description", object.optString("description"));
                // list_ids holds the same value as staff_id, read back from the values just put.
                contentValues.put("list_ids", contentValues.getAsString("staff_id"));

                // Handled before the i == 0 block so that the first row's category_type uses that
                // row's own store id when it has one, and the field value otherwise.
                JSONObject storeObj = object.optJSONObject("store");
                if (storeObj != null) {
                    storeId = storeObj.optString("id");
                    contentValues.put("store", storeId);
                    contentValues.put("store_name", storeObj.optString("name"));
                }

                // Only the first row gets first_page, list_type 2 and category_type. These are the
                // columns the loader filters on, so the row must match its list_type=2 AND
                // category_type=storeId selection.
                if (i == 0) {
                    contentValues.put("first_page", true);
                    contentValues.put("list_type", 2);
                    contentValues.put("category_type", storeId);
                }
                values[i] = contentValues;
            }

            if (resolver != null) {
                resolver.bulkInsert(ThinContract.StaffIds.contentUri, values);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected void onRightClick(View v) {
        // Request code 101 is the same code onActivityResult checks for the scan result.
        startActivityForResult(new Intent(activity, CaptureActivity.class), 101);
    }

    /**
     * Opens the profile of the tapped row, found by its staff_id; rows without a staff_id do
     * nothing.
     */
    @Override
    protected void bindData(int position, Cursor cursor) {
        String userId = cursor.getString(cursor.getColumnIndex("staff_id"));
        String url = cursor.getString(cursor.getColumnIndex("head_icon"));
        if (userId != null) {
            startActivity(new Intent(activity, UserDetailActivity.class).putExtra("id", userId));
        }
    }

    @Override
    protected CursorAdapter createAdapter(int adapterId) {
        ConsultantAdapter adapter = new ConsultantAdapter(activity, null);
        return adapter;
    }

    @Override
    protected Loader<Cursor> createCursorLoader(int id, Bundle args) {
        // Selection arguments are the list type "2" and storeId, matching what handleResponse
        // writes on the first row.
        return new CursorLoader(activity,
                ThinContract.StaffIds.contentUri,
                null,
                "list_type=? AND category_type=? ",
                new String[]{String.valueOf(2), storeId},
                null);
    }

    @Override
    public void onItemClick(View view, Cursor cursor) {
        String userId = cursor.getString(cursor.getColumnIndex("staff_id"));
        if (userId != null) {
            startActivity(new Intent(activity, UserDetailActivity.class).putExtra("id", userId));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only scan results that carry data are handled; a cancelled scan with no Intent is
        // ignored.
        if (requestCode == 101 && data != null) {
            String result = data.getStringExtra("result");
            // Two QR formats are accepted: the wizard URL with an id parameter, or the plain
            // thin_staff_qr: prefix. Anything else, including a null result, shows an error toast.
            if (result != null && result.contains("http://api.example/thin/static/qr_wizard.html?id=")) {
                // replace removes the prefix wherever it appears, leaving the id; for example
                // "thin_staff_qr:42" becomes "42".
                String userId = result.replace("http://api.example/thin/static/qr_wizard.html?id=", "");
                startActivity(new Intent(activity, UserDetailActivity.class).putExtra("id", userId));
            } else if (result != null && result.contains("thin_staff_qr:")) {
                String userId = result.replace("thin_staff_qr:", "");
                startActivity(new Intent(activity, UserDetailActivity.class).putExtra("id", userId));
            } else {
                ToastUtil.showMessage(activity, "二维码格式有误！");
            }
        }
    }

    /**
     * The base class handles the cursor first; then a null cursor and an empty cursor each show
     * their own empty-state message.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        super.onLoadFinished(loader, data);
        if (data == null) {
            showEmptyView("这里什么都没有");
        } else {
            if (data.getCount() == 0) {
                showEmptyView("这家店什么都没有");
            }
        }
    }

    @Override
    protected String getTitle() {
        return "添加顾问";
    }
}
