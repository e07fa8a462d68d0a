/*
 * Lists signin groups for one category and caches them through a content provider. requestData
 * fetches a page of groups for tagId, and handleResponse bulk-inserts the rows into
 * ThinContract.Groups. createCursorLoader reads back the groups whose category_id matches tagId.
 * needsRequest uses a per-list timestamp in the request prefs to skip network calls while the
 * cache is fresh. bindData opens the detail screen for a cursor row, or asks a logged-out user to
 * sign in first.
 */
package com.valrara.thin.fragment;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.cursoradapter.widget.CursorAdapter;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.valrara.thin.R;
import com.valrara.thin.ThinApp;
import com.valrara.thin.activity.GroupDetailActivity;
import com.valrara.thin.adapter.GroupListAdapter;
import com.valrara.thin.config.PrefsHelper;
import com.valrara.thin.net.RequestHelper;
import com.valrara.thin.provider.ThinContract;
import com.valrara.thin.util.CommonUtils;
import com.valrara.thin.util.DialogUtils;
import com.valrara.thin.util.NetworkUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 流派列表
 */
public class GroupListFragment extends BaseListFragment {

	/**
	 * Category names come from the app-wide resources through ThinApp.instance, so they are loaded
	 * once, when the class is initialised.
	 */
	private static final String[] groupCategories = ThinApp.instance.getResources().getStringArray(R.array.group_category);
	private static final int[] groupIcons = { R.drawable.icon_group_selectd1, R.drawable.icon_group_selectd2, R.drawable.icon_group_selectd3, R.drawable.icon_group_selectd4 };

	public static BaseListFragment newInstance(int categoryId) {
		String tagId = String.valueOf(categoryId);
		GroupListFragment fragment = new GroupListFragment();
		// The category id, as a string, becomes tagId, which later keys the request, the cache
		// filter and the prefs entries.
		BaseListFragment.newInstance(21, tagId, R.layout.fragment_group_layout, fragment);
		return fragment;
	}

	/**
	 * 请求数据
	 */
	@Override
	protected void requestData() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("page", String.valueOf(pageNo));
		map.put("category_id", tagId);
		// Each request asks for 20 rows of page pageNo.
		map.put("size", String.valueOf(20));
		RequestHelper.requestJson(activity, "http://api.slimapp.example/thin/api/v1/signin/list_group.json", map, requestCallback, false);
	}

	/**
	 * 加载完毕无数据
	 */
	@Override
	protected void onNoData() {
		showEmptyView("没有内容");
	}

	/**
	 * 绑定数据
	 */
	@Override
	protected void bindData(int loaderId, Cursor cursor) {
		if (CommonUtils.isLoggedIn()) { // 已登录
			if (cursor != null) {
				// Reads the row at the cursor's current position, so the caller must position the
				// cursor on the chosen group first.
				String groupId = cursor.getString(cursor.getColumnIndex("group_id"));
				String groupName = cursor.getString(cursor.getColumnIndex("group_name"));

				startActivity(new Intent(activity, GroupDetailActivity.class).putExtra("groupID", groupId).putExtra("groupName", groupName));
			}

		} else { // 未登录
			// The dialog's buttons are handled by LoginDialogListener, which is given this
			// fragment.
			DialogUtils.showConfirmDialog(activity, null, "登录瘦啦，解锁更多精彩功能", "取消", "去登录", new LoginDialogListener(this));
		}
	}

	/**
	 * listview属性设置
	 */
	@Override
	protected void initViews2(LayoutInflater layoutInflater, View view) {
		listView.setDivider(null);
		listView.setDividerHeight(0);
	}

	/**
	 * 数据加载
	 */
	@Override
	protected boolean handleResponse(JSONObject response) {
		try {
			ContentResolver resolver = activity.getContentResolver();
			// If "data" or "rows" is missing, the call on null throws, the catch prints it, and
			// the method returns false with nothing stored.
			JSONArray array = response.optJSONObject("data").optJSONArray("rows");
			int len = array.length();
			if (len > 0) {
				ContentValues[] values = new ContentValues[len];
				for (int i = 0; i < len; i++) {
					JSONObject jsonObject = array.getJSONObject(i);
					ContentValues cv = new ContentValues(8);

					cv.put("group_id", jsonObject.optString("id"));
					cv.put("category_id", jsonObject.optString("category_id"));
					cv.put("group_name", jsonObject.optString("name"));
					cv.put("group_desc", jsonObject.optString("description"));
					cv.put("group_size", jsonObject.optString("member_count"));
					cv.put("group_image", jsonObject.optString("image"));
					cv.put("group_time", jsonObject.optString("created_at"));
					// group_type takes the same category_id value as category_id.
					cv.put("group_type", jsonObject.optString("category_id"));
					cv.put("group_is_recommond", "1");

					// Only the first row of page 1 carries first_page = true; other rows and later
					// pages leave it out.
					if (i == 0 && pageNo == 1) {
						cv.put("first_page", true);
					}
					values[i] = cv;
				}
				if (resolver != null) {
					int count = resolver.bulkInsert(ThinContract.Groups.contentUri, values);
					if (count > 0) {
						SharedPreferences prefs = PrefsHelper.getRequestPrefs(activity);
						SharedPreferences.Editor editor = prefs.edit();
						// The keys join strings left to right, so the numbers are appended, not
						// added: loaderId 21 with tagId "3" gives
						// "prefs_topic_list_last_request_213". needsRequest reads this same key.
						editor.putLong("prefs_topic_list_last_request_" + loaderId + tagId, System.currentTimeMillis());
						editor.putInt("prefs_topic_list_current_page_" + loaderId + tagId, pageNo);
						editor.commit();
						// Every path returns false, whether the insert succeeded, the list was
						// empty or parsing failed.
						return false;
					}
				}
			} else {
				onNoData();
				return false;
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		return false;
	}

	/**
	 * 产生adapter
	 */
	@Override
	protected CursorAdapter createAdapter(int loaderId) {
		return new GroupListAdapter(activity, null);
	}

	@Override
	protected boolean needsRequest(boolean refresh, boolean force, long expiredTime) {
		if (refresh || force) {
			return true;
		} else {
			// A missing timestamp reads as 0, which always forces a request below.
			long lastRequestTime = PrefsHelper.getRequestTime(activity, "prefs_topic_list_last_request_" + loaderId + tagId, 0L);
			// An expiredTime of 0 picks a default: 3600000 ms (1 hour) on Wi-Fi, 43200000 ms (12
			// hours) otherwise.
			if (expiredTime == 0) {
				if (NetworkUtils.isWifi(activity)) {
					expiredTime = 3600000L;
				} else {
					expiredTime = 43200000L;
				}
			}
			// Math.abs also treats a stored time that lies in the future as stale once the gap
			// passes the limit, e.g. 2 hours since the last request on Wi-Fi gives true.
			return lastRequestTime == 0 || Math.abs(System.currentTimeMillis() - lastRequestTime) > expiredTime ? true : false;
		}
	}

	@Override
	protected Loader<Cursor> createCursorLoader(int id, Bundle args) {
		return new CursorLoader(activity, ThinContract.Groups.contentUri, null, "category_id=? ", new String[] { String.valueOf(tagId) }, null);
	}

}
