/*
 * Shows the points shop, a two-column grid of shop items read from the ShopItem table by a cursor
 * loader. The grid sits under a header that holds the points text and a details row. requestData
 * fetches one page of items and also asks for the point balance, whose response goes to
 * pointsCallback. handleResponse writes each item with type "1", the value the loader selects on.
 * Tapping an item that has stock opens a detail screen for a result, with request code 612.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.valrara.thin.R;
import com.valrara.thin.action.UserManager;
import com.valrara.thin.activity.ItemDetailActivity;
import com.valrara.thin.activity.ItemSpeDetailActivity;
import com.valrara.thin.activity.SystemMessageActivity;
import com.valrara.thin.activity.WebViewActivity;
import com.valrara.thin.adapter.GridCursorAdapter;
import com.valrara.thin.adapter.PointShopAdapter;
import com.valrara.thin.net.RequestHelper;
import com.valrara.thin.net.callback.JsonCallback;
import com.valrara.thin.provider.ThinContract;
import com.valrara.thin.util.CommonUtils;
import com.valrara.thin.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PointShopFragment extends BaseListFragment implements GridCursorAdapter.OnGridClickListener {
    private LinearLayout detailLayout, mainLayout;
    TextView pointsView;
    
    /**
     * The value returned by BaseListFragment.newInstance is not used; this same fragment object,
     * set up with loader id 10 and tag "10", is returned.
     */
    public static BaseListFragment newInstance() {
        String tagId = String.valueOf(10);
        PointShopFragment fragment = new PointShopFragment();
        BaseListFragment.newInstance(10, tagId, R.layout.fragment_base_item_with_title_layout, fragment);
        return fragment;
    }
    
    private void loadPoints() {
        HashMap<String, String> rp = new HashMap<String, String>();
        rp.put("token", UserManager.getToken());
        RequestHelper.requestJson(activity, "https://app-server.example/thin/api/v1/points/query_points", rp,
            pointsCallback, true);
    }
    
    @Override
    protected void requestData() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("token", UserManager.getToken());
        map.put("page", String.valueOf(pageNo));
        map.put("size", "20");
        map.put("user_type", "1");
        RequestHelper.requestJson(activity, "https://app-server.example/thin/api/v1/shop/list_item.json", map,
            requestCallback, false);
        // The points balance is requested again on every page request, not only on the first.
        loadPoints();
    }

    @Override
    protected void onNoData() {
        showEmptyView("没有内容");
    }

    @Override
	protected boolean needsRequest(boolean showMsg, boolean conn, long cacheMax) {
    	return true;
	}
    
    @Override
    protected void bindData(int layoutResId, Cursor cursor) {
    }
    
    @Override
    protected Loader<Cursor> createCursorLoader(int loaderId, Bundle args) {
        // Only items stored with type "1" are listed, with no sort order given.
        String selection = "type=? ";
        return new CursorLoader(activity, ThinContract.ShopItem.contentUri, null,
            selection, new String[] {"1"}, null);
    }
    
    @Override
    protected void initViews2(LayoutInflater inflater, View view) {
        View headerView = inflater.inflate(R.layout.fragment_point_shop_header_layout, null);
        view.setBackgroundResource(R.color.color_background_shop);
   		setLeftImage(R.drawable.icon_back);
        setTitle("商城");
        setRightText("积分规则");
        listView.setDivider(null);
        listView.setDividerHeight(0);
        listView.addHeaderView(headerView);
        emptyView.setVisibility(View.GONE);
        pointsView = (TextView) headerView.findViewById(R.id.tv_points);
        detailLayout = (LinearLayout) headerView.findViewById(R.id.ll_detail);
        mainLayout = (LinearLayout) headerView.findViewById(R.id.ll_main);
        mainLayout.setBackgroundColor(getResources().getColor(R.color.theme_green));
        detailLayout.setOnClickListener(this);
        detailLayout.setVisibility(View.VISIBLE);
    }
    
    /**
     * Built with this fragment, it receives the response to loadPoints.
     */
    protected JsonCallback pointsCallback = new UserPointsCallback(this);

    @Override
    protected boolean handleResponse(JSONObject response) {
        try{
            ContentResolver resolver = activity.getContentResolver();
            JSONObject data = response.optJSONObject("data");
            // A missing data object or rows array shows the empty view and stops before anything
            // is stored.
            JSONArray shopItems = data == null ? null : data.optJSONArray("rows");
            if (shopItems == null) {
                onNoData();
                return false;
            }
            int size = shopItems.length();
            if (size > 0) {
                ContentValues[] arr = new ContentValues[size];
                for (int i = 0; i < size; i++) {
                    JSONObject si = shopItems.getJSONObject(i);
                    ContentValues v = new ContentValues(8);
                    v.put("item_id", si.optString("id"));
                    v.put("item_name", si.optString("name"));
                    v.put("item_pic", si.optString("pic"));
                    v.put("item_point", si.optString("points"));
                    v.put("item_surplus",
                        si.optString("surplus"));
                    v.put("type", "1");
                    // first_page is set only on the first item of page 1.
                    if(i==0&&pageNo==1){
                        v.put("first_page",true);
                    }
                    arr[i] = v;
                }
                if (resolver != null) {
                    int res = resolver.bulkInsert(ThinContract.ShopItem.contentUri, arr);
                    boolean result = res > 0;
                    if (!result)
                        return false;
                }
            } else {
                onNoData();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        // Every path ends by returning false, including after an insert that wrote rows or an
        // exception that was printed.
        return false;
	}
    
    @Override
    protected void onOtherClick(View v) {
        switch (v.getId()) {
            case R.id.ll_detail:
                // The points details open only for the master account; any other active user gets
                // a toast instead.
                if (!UserManager.getActiveUser().master) {
                    ToastUtil.showToast(activity, "请切换至主账号再进行积分操作");
                } else {
                    startActivity(new Intent(activity, SystemMessageActivity.class));
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onRightClick(View view) {
        startActivity(new Intent(activity,WebViewActivity.class)
				.putExtra("url", "http://app-server.example/thin/static/coin/rule.html")
				.putExtra("name", "积分规则"));
		return;
    }

    @Override
    public void onItemClick(View v, Cursor cursor) {
        // Items with no remaining stock ignore the tap. Item 9 opens its own detail screen without
        // the points. Any other item needs the points text from the header, and when that text is
        // empty a failure toast shows instead.
        int surplus = cursor.getInt(cursor.getColumnIndex("item_surplus"));
        int itemId = cursor.getInt(cursor.getColumnIndex("item_id"));
        if (surplus > 0) {
            if(itemId==9){
                activity.startActivityForResult(new Intent(activity, ItemSpeDetailActivity.class)
                .putExtra("itemID", itemId),612);
            }else{
            	String points = pointsView.getText().toString();
                if(!TextUtils.isEmpty(points)){
                    activity.startActivityForResult(new Intent(activity, ItemDetailActivity.class)
                    .putExtra("itemID", itemId).putExtra("point", points),612);
                }else{
                    ToastUtil.showMessage(activity, "积分获取失败!");
                }
            }
        }
    }
    
    @Override
    protected CursorAdapter createAdapter(int layoutResId) {
        // Lays items out two per row, each cell drawn by PointShopAdapter, with this fragment
        // receiving the item taps.
        GridCursorAdapter adapter = new GridCursorAdapter(activity, null, 2, new PointShopAdapter(activity, null));
        adapter.setOnGridClickListener(this);
        int gap = CommonUtils.dpToPx(8.0F, activity.getResources());
        // The same gap value goes to four of the five spacing arguments, and 0 goes to the second.
        adapter.setGridSpacing(gap, 0, gap, gap, gap);
        return adapter;
    }
}
