/*
 * List fragment for point tasks, where tagId picks the variant: "0" loads activity tasks and any
 * other value loads daily tasks. Responses are parsed into rows of the local mission table, each
 * tagged with tagId as its type. The cursor loader reads back only rows of that type, and the
 * adapter also switches on tagId. Tag "1" adds a header view. For tag "0", bindData opens the
 * sign-in activity when the row's mission id is 60.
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
import com.valrara.thin.activity.SignInActivity;
import com.valrara.thin.adapter.MissionDailyAdapter;
import com.valrara.thin.adapter.MissionListAdapter;
import com.valrara.thin.net.RequestHelper;
import com.valrara.thin.provider.ThinContract;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TaskFragment extends BaseListFragment {


	/**
	 * Stores the tag as a string, because the other methods compare tagId with "0" and "1".
	 */
	public static BaseListFragment newInstance(int tagId) {
		String content = String.valueOf(tagId);
		TaskFragment fragment = new TaskFragment();
		newInstance(21, content, R.layout.fragment_group_layout, fragment);
		return fragment;
	}

	@Override
	protected void requestData() {
		// Both endpoints take the same page, token and size (20) parameters; only the URL differs.
		if(TextUtils.equals(tagId, "0")) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("token", UserManager.getToken());
			map.put("page", String.valueOf(pageNo));
			map.put("size", String.valueOf(20));
			RequestHelper.requestJson(activity, "https://api.example/thin/api/v1/task/list_activity_task.json", map, requestCallback, false);
		} else {
			Map<String, String> map = new HashMap<String, String>();
			map.put("page", String.valueOf(pageNo));
			map.put("token", UserManager.getToken());
			map.put("size", String.valueOf(20));
			RequestHelper.requestJson(activity, "https://api.example/thin/api/v1/task/list_everyday_task.json", map, requestCallback, false);
		}
	}

	@Override
	protected void onNoData() {
		showEmptyView("没有内容");
	}

	@Override
	protected void bindData(int position, Cursor cursor) {
		if (TextUtils.equals(tagId, "0")) {
			if (cursor != null) {
				String missionId = cursor.getString(cursor.getColumnIndex("mission_id"));
				if (TextUtils.equals("60", missionId)) {
					Intent intent = new Intent(activity, SignInActivity.class);
					startActivity(intent);
				}
			}
		}
	}

	@Override
	protected void initViews2(LayoutInflater inflater, View viewContent) {
		listView.setDivider(null);
		listView.setDividerHeight(0);
		// The header is added only for tag "1", while every non-zero tag gets the daily adapter.
		if(TextUtils.equals("1", tagId)) {
			View headerView = inflater.inflate(R.layout.daily_mission_header, null);
			listView.addHeaderView(headerView);
		}
	}

	@Override
	protected boolean handleResponse(JSONObject jsonMap) {
		try {
			ContentResolver resolver = activity.getContentResolver();
			JSONObject data = jsonMap.optJSONObject("data");
			if(TextUtils.equals(tagId, "0")) {
				// For tag 0, tasks sit in data.activity_tasks. A missing data object or array
				// gives null here, and the NullPointerException that follows is caught below.
				JSONArray array = data.optJSONArray("activity_tasks");
				int count = array.length();
				if(count > 0) {
					ContentValues[] temp = new ContentValues[count];
					for(int i = 0; i < count; i++) {
						JSONObject row = array.getJSONObject(i);
						ContentValues contentValues = new ContentValues(8);
						contentValues.put("mission_id", row.optString("id"));
						contentValues.put("item_pic", row.optString("name"));
						contentValues.put("point", row.optString("points"));
						contentValues.put("image", row.optString("pic"));
						contentValues.put("type", tagId);
						// first_page marks only the first row of page 1.
						if(i == 0 && pageNo == 1) {
							contentValues.put("first_page", true);
						}
						temp[i] = contentValues;
					}
					// The method returns false whether or not rows were inserted; only an empty
					// array calls onNoData.
					if(resolver != null && resolver.bulkInsert(ThinContract.MissionActivity2.CONTENT_URI, temp)>0) {
						return false;
					}
				} else {
					onNoData();
				}
			} else {//1 daily mission
				// Daily tasks arrive as strings under data, each split on commas. A piece
				// containing 积分 becomes point and any other piece becomes item_pic, so "a,b,10积分"
				// stores item_pic b and point 10积分.
				JSONArray array = jsonMap.optJSONArray("data");
				int count = array.length();
				if(count > 0) {
					ContentValues[] temp = new ContentValues[count];
					for(int i = 0; i < count; i++) {
						String string = array.optString(i);
						ContentValues contentValues = new ContentValues(8);
						// If splitting fails, the partly filled values are still stored for that
						// row.
						try {
							String[] split = string.split(",");
							for(String itemString :split) {
								if(itemString.contains("积分")) {
									contentValues.put("point", itemString);
								} else {
									contentValues.put("item_pic", itemString);
								}
							}

							contentValues.put("type", tagId);
							if(i == 0 && pageNo == 1) {
								contentValues.put("first_page", true);
							}
						} catch(Exception e) {
							e.printStackTrace();
						}
						temp[i] = contentValues;
					}
					if(resolver != null && resolver.bulkInsert(ThinContract.MissionActivity2.CONTENT_URI, temp)>0) {
						return false;
					}
				} else {
					onNoData();
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	protected CursorAdapter createAdapter(int type) {
		if(TextUtils.equals(tagId, "0")) {
			return new MissionListAdapter(activity, null);
		} else {//1 daily mission
			return new MissionDailyAdapter(activity, null);
		}
	}

	@Override
	protected Loader<Cursor> createCursorLoader(int type, Bundle args) {
		// Selects rows by type alone, so each variant reads only rows tagged with its own tagId;
		// no sort order is given.
		return new CursorLoader(activity, ThinContract.MissionActivity2.CONTENT_URI, null, "type=? ", new String[]{String.valueOf(tagId)},
				null);
	}

}
