/*
 * Shows a titled list of prize shop items that are fetched page by page as JSON and stored through
 * a content provider. requestData passes the token and page number to RequestHelper.requestJson
 * with requestCallback. handleResponse turns each entry of data.rows into ContentValues tagged
 * type 2 and bulk-inserts them into ShopItem.contentUri. The cursor loader reads back only type 2
 * rows for EventRewardRankAdapter, so the list is filled from the provider rather than from the
 * response itself.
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
import com.valrara.thin.adapter.EventRewardRankAdapter;
import com.valrara.thin.net.RequestHelper;
import com.valrara.thin.provider.ThinContract.ShopItem;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PrizeListFragment extends BaseListFragment{
	
	public static BaseListFragment newInstance() {
		// The type id 29 also serves, as a string, as the type name passed to the base
		// newInstance.
		int typeId = 29;
		String typeName = String.valueOf(typeId);
		BaseListFragment btsf = new PrizeListFragment();
		newInstance(typeId, typeName, R.layout.fragment_base_item_with_title_layout, btsf);
		return btsf;
	}
	
	@Override
	protected void onOtherClick(View view) {
	}
	
	@Override
	protected void requestData() {
		Map<String,String> headers = new HashMap<String, String>();
		headers.put("token", UserManager.getToken());
		// pageNo comes from the base class, and the page size is fixed at 20.
		headers.put("page", String.valueOf(pageNo));
		headers.put("size", "20");
		headers.put("user_type", "1");
		RequestHelper.requestJson(activity, "https://app.example/app/api/v1/shop/list_item.json", headers, requestCallback,false);
	}

	@Override
	protected boolean needsRequest(boolean success, boolean needUpdate, long timestamp) {
		// Always requests, whatever the previous result, update flag or timestamp.
		return true;
	}

	@Override
	protected boolean handleResponse(JSONObject responseJson) {
		try{
			ContentResolver cr = activity.getContentResolver();
			JSONObject dataJson = responseJson.optJSONObject("data");
			// A missing data object makes this line throw, and the catch swallows it, so nothing
			// is stored and onNoData is not called.
			JSONArray itemArr = dataJson.optJSONArray("rows"); 
			JSONObject dataObj;
			ContentValues values;
			int len = itemArr.length();
			if(len>0){
				ContentValues [] cvs = new ContentValues[len];
				for(int i=0;i<len;i++){
					dataObj = itemArr.getJSONObject(i);
					values = new ContentValues(8);
//					item_id		商品id	varchar
//					item_name		商品名称	varchar
//					item_pic		商品图片	varchar
//					item_point		商品所需积分	varchar
					values.put("item_id", dataObj.optString("id"));
					values.put("item_name", dataObj.optString("name"));
					values.put("item_pic", dataObj.optString("pic"));
					values.put("item_point", dataObj.optString("points"));
					values.put("item_surplus", dataObj.optString("surplus"));
					// The loader selects on the same type value, so the two must change together.
					values.put("type", "2");

					// Only the first row of page 1 gets first_page set.
					if(i==0&&pageNo==1){
						values.put("first_page", true);
					}
					cvs[i] = values;
				}
				if(cr!=null){
					cr.bulkInsert(ShopItem.contentUri, cvs);
				}
			}else{
				// An empty rows array on any page, not just the first, shows the empty text.
				onNoData();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return false;
	}
	
	@Override
	protected void onNoData() {
		showEmptyView("没有内容");
	}
	
	@Override
	protected Loader<Cursor> createCursorLoader(int id, Bundle args) {
		CursorLoader cl = new CursorLoader(activity, ShopItem.contentUri, null,"type=? ", new String[]{"2"}, null);
		return cl;
	}
	
	@Override
	protected CursorAdapter createAdapter(int id) {
		EventRewardRankAdapter adapter = new EventRewardRankAdapter(activity, null);
		return adapter;
	}
	
	@Override
	protected void bindData(int id, Cursor cursor) {
	}
	
	@Override
	protected void initViews2(LayoutInflater inflater, View rootLayout) {
		rootLayout.setBackgroundResource(R.color.color_background_shop);
		this.setLeftImage(R.drawable.icon_back);
		this.setTitle("活动奖品");
		listView.setDivider(null);
		listView.setDividerHeight(0);
		// The empty view stays hidden until onNoData calls showEmptyView.
		emptyView.setVisibility(View.GONE);
	}
	
	
	
	
}
