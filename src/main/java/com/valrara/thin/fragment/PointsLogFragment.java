/*
 * Shows the signed-in user's points log. requestData fetches a page of entries with the user's
 * token. handleResponse writes them to ThinContract.RewordPoint tagged with the current user id.
 * The cursor loader reads back only that user's rows. needsRequest always returns true, so the
 * list is fetched every time.
 */
package com.valrara.thin.fragment;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.valrara.thin.R;
import com.valrara.thin.action.UserManager;
import com.valrara.thin.adapter.RewardRecordAdapter;
import com.valrara.thin.net.RequestHelper;
import com.valrara.thin.provider.ThinContract;
import com.valrara.thin.widget.EmptyView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 打赏记录
 */
public class PointsLogFragment extends BaseListFragment {

	/**
	 * Points the text view inside the inflated header layout.
	 */
	private TextView pointsTextView;

	public static BaseListFragment newInstance() {
		// Both the list id and tagId are fixed at 40, because this list has no category.
		String tagId = String.valueOf(40);
		PointsLogFragment fragment = new PointsLogFragment();
		BaseListFragment.newInstance(40, tagId, R.layout.fragment_base_item_with_title_layout, fragment);
		return fragment;
	}

	/**
	 * fragment 刷新 请求数据
	 */
	@Override
	protected void requestData() {
		Map<String, String> map = new HashMap<String, String>();
		// The token identifies the user; pages hold 20 entries.
		map.put("token", UserManager.getToken());
		map.put("page", String.valueOf(pageNo));
		map.put("size", "20");
		RequestHelper.requestJson(activity, "https://api.slimapp.example/thin/api/v1/points/list_points_log", map, requestCallback, false);
	}

	/**
	 * 加载完毕无数据
	 */
	@Override
	protected void onNoData() {
		emptyView.setState(EmptyView.State.NO_DATA, "您还没有打赏记录！");
		emptyView.setOnClickListener(null);
	}

	/**
	 * cursorLoader初始化
	 */
	@Override
	protected Loader<Cursor> createCursorLoader(int id, Bundle args) {
		// The filter uses UserManager.getUserId() at load time, matching the user_id that
		// handleResponse stores on each row.
		return new CursorLoader(getActivity(), ThinContract.RewordPoint.contentUri, null, "user_id=? ", new String[] { UserManager.getUserId() }, null);
	}

	/**
	 * listView 相关 服务器交互 前设置
	 */
	@Override
	protected void initViews2(LayoutInflater layoutInflater, View view) {
		// ============Title相应的初始化===============
		// 背景颜色
		view.setBackgroundResource(R.color.white);
		setLeftImage(R.drawable.icon_back);
		setTitle("积分详情");
		// ============列表本身的相应的初始化=============
		listView.setDivider(null);
		// The empty view stays hidden until onNoData sets its no-data message.
		emptyView.setVisibility(View.GONE);
		// 积分头部
		View headView = layoutInflater.inflate(R.layout.fragment_my_record_header_layout, null);
		pointsTextView = (TextView) headView.findViewById(R.id.tv_my_point);
	}

	@Override
	protected void onOtherClick(View view) {
		switch (view.getId()) {

		}
	}

	/**
	 * 数据加载
	 */
	@Override
	protected boolean handleResponse(JSONObject response) {
		try {
			ContentResolver resolver = activity.getContentResolver();
			// A missing "data" or "rows" throws inside the try; the catch then shows the no-data
			// state.
			JSONArray array = response.optJSONObject("data").optJSONArray("rows");
			int len = array.length();
			if (len > 0) {
				ContentValues[] values = new ContentValues[len];
				for (int i = 0; i < len; i++) {
					JSONObject jsonObject = array.getJSONObject(i);
					ContentValues cv = new ContentValues();
					// Each row is tagged with the current user so that createCursorLoader's
					// selection finds it.
					cv.put("user_id", UserManager.getUserId());
					cv.put("coin", jsonObject.optString("delta"));
					cv.put("customer_name", jsonObject.optString("description"));
					cv.put("created_at", jsonObject.optString("created_at"));
					// Only the first row of page 1 gets first_page = true.
					if (i == 0 && pageNo == 1) {
						cv.put("first_page", true);
					}
					values[i] = cv;
				}
				if (resolver != null) {
					// The insert result does not change the outcome; every path returns false.
					if (resolver.bulkInsert(ThinContract.RewordPoint.contentUri, values) > 0) {
						return false;
					}
				}
			} else {
				onNoData();
			}
		} catch (Exception e) {
			onNoData();
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 给列表适配适配器
	 */
	@Override
	protected CursorAdapter createAdapter(int loaderId) {
		return new RewardRecordAdapter(activity, null);
	}

	@Override
	protected void bindData(int loaderId, Cursor cursor) {
	}

	/**
	 * 初始化请求是否被需要
	 */
	@Override
	protected boolean needsRequest(boolean refresh, boolean force, long expiredTime) {
		return true;
	}
}
