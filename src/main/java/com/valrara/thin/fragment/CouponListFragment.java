/*
 * Pages through the current user's coupons for event "2". requestData fetches one page, and
 * handleResponse writes it into the EventCoupon provider table, tagged with that event id and user
 * id. The CursorLoader reads back rows that match the same pair, and EventCouponAdapter displays
 * them. pageNo, requestCallback, activity and listView come from BaseListFragment. bindData opens
 * the detail screen for a row.
 */
package com.valrara.thin.fragment;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.valrara.thin.R;
import com.valrara.thin.action.UserManager;
import com.valrara.thin.activity.EventItemDetailActivity;
import com.valrara.thin.adapter.EventCouponAdapter;
import com.valrara.thin.net.RequestHelper;
import com.valrara.thin.provider.ThinContract;
import com.valrara.thin.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import androidx.cursoradapter.widget.CursorAdapter;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

public class CouponListFragment extends BaseListFragment {

    public static BaseListFragment newInstance(String title) {
        BaseListFragment fragment = new CouponListFragment();
        // Passes id 21 and the shared title layout to the base class's static newInstance.
        newInstance(21,title, R.layout.fragment_base_item_with_title_layout,fragment);
        return fragment;
    }

    @Override
    protected void requestData() {
        Map<String, String> params = new HashMap<>();
        params.put("token", UserManager.getToken());
        params.put("size", "10");
        // Pages hold 10 items, and pageNo comes from the base class.
        params.put("page", String.valueOf(pageNo));
        RequestHelper.requestJson(activity, "https://api.server.example/thin/api/v1/activity/list_user_prize",params,requestCallback,false);
    }

    @Override
    protected void onNoData() {
        showEmptyView("您还没有代金券");
    }

    @Override
    protected Loader<Cursor> createCursorLoader(int id, Bundle args) {
        // These values must match what handleResponse writes ("2" and the current user id), or
        // inserted rows never appear.
        final String selection = "event_id=? And user_id=?";

        final String[] selectionArgs = new String[] {
                "2",
                UserManager.getUserId()
        };

        // A null projection and sort order return all columns in the provider's default order.
        return new CursorLoader(activity,ThinContract.EventCoupon.contentUri,null,selection,selectionArgs,null);
    }

    @Override
    protected CursorAdapter createAdapter(int viewType) {
        // The adapter starts with no cursor.
        return new EventCouponAdapter(activity,null);
    }

    @Override
    protected void initViews2(LayoutInflater inflater, View baseView) {
        setLeftImage(R.drawable.icon_back);

        listView.setDivider(null);
        listView.setDividerHeight(0);

        listView.setSelector(R.color.transparent);
    }

    @Override
    protected boolean handleResponse(JSONObject response) {
        try {

            ContentResolver resolver = activity.getContentResolver();
            JSONArray array = response.optJSONArray("data");
            // A missing array is treated like an empty one and leads to onNoData.
            int size = array == null ? 0 : array.length();
            if (size > 0) {
                ContentValues[] values = new ContentValues[size];
                for (int i = 0; i < size; i++) {
                    // An element that is not an object makes getJSONObject throw, which drops the
                    // whole page before the insert.
                    JSONObject obj = array.getJSONObject(i);

                    ContentValues value = new ContentValues();
                    if (obj != null) {
                        value.put("event_id","2");
                        value.put("user_id", UserManager.getUserId());
                        value.put("coupon_id", obj.optString("id"));
                        value.put("name", obj.optString("name"));
                        value.put("level_name", obj.optString("level_name"));
                        value.put("description", obj.optString("description"));
                        value.put("url", obj.optString("url"));
                        value.put("code", obj.optString("code"));
                        value.put("created_at", obj.optString("created_at"));
                        value.put("received_at", obj.optString("received_at"));
                        value.put("expiry_date", obj.optString("expiry_date"));
                    }


                    // Only the first row of page 1 gets first_page; page 2 and later write no
                    // marker.
                    if(i == 0 && pageNo == 1) {
                        value.put("first_page",true);
                    }

                    values[i] = value;
                }

                if(resolver!=null) {
                    // The whole page goes into the provider in a single bulkInsert.
                    int result = resolver.bulkInsert(ThinContract.EventCoupon.contentUri, values);
                    if(result > 0) {
                        return false;
                    }
                }

            }else {
                onNoData();
            }

        }catch (Exception e) {
            e.printStackTrace();
        }
        // Every path returns false, including success, an empty page and a caught error.
        return false;
    }

    @Override
    protected String getTitle() {
        return "我的代金券";
    }

    @Override
    protected void onOtherClick(View v) {
        // Only tv_rule is handled, and it just shows a toast.
        switch (v.getId()) {
            case R.id.tv_rule:
                ToastUtil.show(activity,"h5活动及兑奖规则");
                break;
        }
    }

    @Override
    protected void bindData(int position, Cursor cursor) {
        // Reads the tapped row's name, url and code to hand to the detail screen.
        String name = cursor.getString(cursor.getColumnIndex("name"));
        String url = cursor.getString(cursor.getColumnIndex("url"));
        String code = cursor.getString(cursor.getColumnIndex("code"));

        // The url is passed as "pic", and my_coupon is set to true.
        activity.startActivity(new Intent(activity, EventItemDetailActivity.class)
                .putExtra("name",name)
                .putExtra("pic",url)
                .putExtra("my_coupon",true)
                .putExtra("code",code));
    }
}
