/*
 * Shows the shop items a user can exchange coins for, above a header with the coin balance and a
 * link to the user's coupons. requestData asks the server for one page of items and handleResponse
 * bulk-inserts them as ShopItem rows tagged type 2. createCursorLoader reads the same type 2 rows
 * back, so the grid is always filled from the content provider and never straight from the JSON.
 * Tapping an item saves its price and opens the detail screen for a result. When that screen
 * reports success, the price is subtracted from the balance held in tagId.
 */
package com.valrara.thin.fragment;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.valrara.thin.R;
import com.valrara.thin.activity.EventCouponActivity;
import com.valrara.thin.activity.EventItemDetailActivity;
import com.valrara.thin.adapter.EventPointShopAdapter;
import com.valrara.thin.adapter.GridCursorAdapter;
import com.valrara.thin.net.RequestHelper;
import com.valrara.thin.provider.ThinContract;
import com.valrara.thin.util.CommonUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventPointShopFragment extends BaseListFragment implements GridCursorAdapter.OnGridClickListener {

    /**
     * Header views assigned in initViews2. onActivityResult writes to myPointText, so it relies on
     * initViews2 having run first.
     */
    private TextView myCouponText, myPointText;

    /**
     * Price of the most recently tapped item, saved so onActivityResult can deduct it. A later tap
     * overwrites it before any earlier result arrives.
     */
    private int itemPoint;

    /**
     * The id becomes the fragment's string argument (tagId), which initViews2 displays as the coin
     * balance.
     */
    public static BaseListFragment newInstance(int tag_id) {
        EventPointShopFragment fragment = new EventPointShopFragment();
        newInstance(10, String.valueOf(tag_id), R.layout.fragment_base_item_with_title_layout, fragment);
        return fragment;
    }

    /**
     * Left empty because rows are drawn by the adapter from the loader's cursor.
     */
    @Override
    protected void bindData(int position, Cursor cursor) {

    }

    @Override
    protected void requestData() {
        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(pageNo));
        params.put("size", "20");
        RequestHelper.request(activity, "http://server.example/thin/api/v1/activity/acitity_lottery", params, requestCallback, false);
    }

    @Override
    protected boolean needsRequest(boolean isFirst, boolean hasReachedBottom, long hasLoaded) {
        // Always true, so a fetch happens whenever the base class asks, whatever the page state.
        return true;
    }

    @Override
    protected void onNoData() {
        showEmptyView("没有内容");
    }

    @Override
    protected Loader<Cursor> createCursorLoader(int id, Bundle args) {
        // The type=2 selection must match the "type" value written in handleResponse; if either
        // changes alone, inserted items never reach the grid.
        return new CursorLoader(activity, ThinContract.ShopItem.contentUri, null, "type=? ", new
                String[]{"2"}, null);
    }

    @Override
    protected void initViews2(LayoutInflater mInflater, View mView) {
        mView.setBackgroundResource(R.color.color_background_shop);
        setLeftImage(R.drawable.icon_back);
        setTitle("兑换代金券");

        // Inflated with no parent and added as a list header, so it scrolls together with the
        // items.
        View headerView = mInflater.inflate(R.layout.fragment_event_point_shop_header_layout, null);

        listView.setDivider(null);
        listView.setDividerHeight(0);
        listView.addHeaderView(headerView);
        // Hidden at start; it only appears when onNoData calls showEmptyView.
        emptyView.setVisibility(View.GONE);

        myPointText = (TextView) headerView.findViewById(R.id.tv_my_point);
        myCouponText = (TextView) headerView.findViewById(R.id.tv_my_coupon);

        myCouponText.setOnClickListener(v -> startActivity(new Intent(activity, EventCouponActivity.class)));

        // the fragment argument holds the user's current coin count
        myPointText.setText("当前金币: " + tagId);
    }

    @Override
    protected boolean handleResponse(JSONObject json) {
        try {
            ContentResolver resolver = activity.getContentResolver();
            JSONArray array = json.optJSONArray("data");
            // A missing or null "data" array counts as length 0 and falls through to onNoData.
            int len = array == null ? 0 : array.length();
            if (len > 0) {
                ContentValues[] values = new ContentValues[len];
                for (int i = 0; i < len; i++) {
                    JSONObject jb = array.getJSONObject(i);
                    ContentValues value = new ContentValues(8);
                    value.put("item_id", jb.optString("id"));
                    value.put("item_name", jb.optString("name"));
                    value.put("item_pic", jb.optString("url"));
                    value.put("item_point", jb.optString("level_name"));
                    value.put("item_surplus", jb.optString("surplus"));
                    value.put("type", "2");

                    // Only the first row of page 1 carries first_page=true; rows from later pages
                    // never set it.
                    if (i == 0 && pageNo == 1)
                        value.put("first_page", true);
                    values[i] = value;
                }
                // bulkInsert's count decides nothing here, because both this branch and the end of
                // the method return false.
                if (resolver != null && resolver.bulkInsert(ThinContract.ShopItem.contentUri, values) > 0) {
                    return false;
                }
            } else
                onNoData();
        } catch (Exception e) {
            e.printStackTrace();
            // Any parsing error, such as an element that is not a JSON object, also shows the
            // empty view.
            onNoData();
        }
        return false;
    }

    @Override
    protected CursorAdapter createAdapter(int viewType) {
        // The adapter starts with a null cursor; the loader built in createCursorLoader supplies
        // the rows later. Clicks come back to onItemClick through this fragment.
        GridCursorAdapter adapter = new GridCursorAdapter(activity, null, 2, new EventPointShopAdapter(activity, null));
        adapter.setOnGridClickListener(this);
        activity.getResources();
        adapter.setGridSpacing(0, 0, 0, 0, 0);
        return adapter;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 612 is both the request code used in onItemClick and the result code the detail screen
        // must return. Example: a balance of "500" and a saved itemPoint of 120 gives "380", which
        // is shown and kept in tagId for the next purchase.
        if (requestCode == 612 && resultCode == 612) {
            tagId = String.valueOf(CommonUtils.toInt(tagId) - itemPoint);
            myPointText.setText("当前金币: " + tagId);
        }
    }

    @Override
    public void onItemClick(View view, Cursor cursor) {
        int itemId = cursor.getInt(cursor.getColumnIndex("item_id"));
        String name = cursor.getString(cursor.getColumnIndex("item_name"));
        // The price is saved before the detail screen opens, because the result callback carries
        // no item data and needs it for the deduction.
        itemPoint = cursor.getInt(cursor.getColumnIndex("item_point"));
        String item_pic = cursor.getString(cursor.getColumnIndex("item_pic"));
        // The current balance goes along as the string "my_point". Because the screen is started
        // through the host activity, the result reaches onActivityResult here only if that
        // activity forwards it.
        activity.startActivityForResult(new Intent(activity, EventItemDetailActivity.class).putExtra("name", name).putExtra("point", itemPoint).putExtra("pic", item_pic).putExtra("my_point", tagId).putExtra("itemID", itemId), 612);
    }

    @Override
    protected void onOtherClick(View v) {

    }
}
