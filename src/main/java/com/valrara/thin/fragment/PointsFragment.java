/*
 * Lists the user's point-earning tasks under a header for the current points. Each requestData
 * fetches a page of twenty tasks and, separately, the point total through PointsCallback.
 * handleResponse writes the tasks into the PointMission content provider table, and the
 * CursorLoader on the same URI feeds GainPointAdapter. The list therefore changes through the
 * loader, not directly from the reply.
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
import com.valrara.thin.adapter.GainPointAdapter;
import com.valrara.thin.net.RequestHelper;
import com.valrara.thin.net.callback.JsonCallback;
import com.valrara.thin.provider.ThinContract;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PointsFragment extends BaseListFragment {
	/**
	 * Created together with the instance, so the points reply reaches this fragment; the task list
	 * uses requestCallback instead.
	 */
	protected JsonCallback callback = new PointsCallback(this);
	TextView tvMyPoint;

	public static BaseListFragment newInstance() {
		// List id 10 is also used, as the string "10", for the tag passed to
		// BaseListFragment.newInstance.
		String tag = String.valueOf(10);
		PointsFragment fragment = new PointsFragment();
		BaseListFragment.newInstance(10, tag, R.layout.fragment_base_item_with_title_layout, fragment);
		return fragment;
	}

	private void loadPoints() {
		Map<String, String> params = new HashMap<>();
		params.put("token", UserManager.getToken());
		RequestHelper.requestJson(this.activity, "https://api.example/thin/api/v1/points/query_points.json", params, this.callback, false);
	}

	@Override
	protected void requestData() {
		Map<String, String> params = new HashMap<>();
		params.put("token", UserManager.getToken());
		params.put("page", String.valueOf(this.pageNo));
		params.put("size", "20");
		RequestHelper.requestJson(this.activity, "https://api.example/thin/api/v1/task/list_user_task.json", params, this.requestCallback, false);
		// Points are reloaded with every page request, load-more pages included.
		this.loadPoints();
	}

	@Override
	protected void onNoData() {
		this.showEmptyView("没有内容");
	}

	@Override
	protected void initViews2(LayoutInflater inflater, View view) {
		view.setBackgroundResource(R.color.white);
		this.setLeftImage(R.drawable.icon_back);
		this.setTitle("赚积分");
		this.listView.setDivider(null);
		this.listView.setDividerHeight(0);
		this.emptyView.setVisibility(View.GONE);
		// A list header sits above the task rows inside the list, so it scrolls with them.
		View header = inflater.inflate(R.layout.fragment_gain_point_header_layout, null);
		this.tvMyPoint = (TextView)header.findViewById(R.id.tv_my_point);
		this.listView.addHeaderView(header);
	}

	@Override
	protected void onOtherClick(View view) {
		view.getId();
	}

	/**
	 * Copies each task's id, times and status into a row and bulk inserts the rows; only the first
	 * row carries update=true. Returns false on every path, success included, and errors are only
	 * logged.
	 */
	@Override
	protected boolean handleResponse(JSONObject response) {
		try {
			ContentResolver resolver = this.activity.getContentResolver();
			JSONArray tasks = response.optJSONArray("data");
			int count = tasks == null ? 0 : tasks.length();
			if(count > 0) {
				ContentValues[] valuesArray = new ContentValues[count];

				for(int i = 0; i < count; ++i) {
					JSONObject task = tasks.optJSONObject(i);
					ContentValues values = new ContentValues();
					values.put("id", task.optString("task_id"));
					values.put("current_times", task.optString("times"));
					values.put("status", task.optString("status"));
					if(i == 0) {
						values.put("update", true);
					}

					valuesArray[i] = values;
				}

				// A missing resolver or zero inserted rows ends early with false, the same result
				// as a successful insert.
				if(resolver == null || resolver.bulkInsert(ThinContract.PointMission.contentUri, valuesArray) <= 0) {
					return false;
				}
			} else {
				// An empty or missing data array shows the empty view.
				this.onNoData();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	@Override
	protected CursorAdapter createAdapter(int id) {
		return new GainPointAdapter(this.activity, (Cursor)null);
	}

	@Override
	protected Loader<Cursor> createCursorLoader(int id, Bundle args) {
		return new CursorLoader(this.activity, ThinContract.PointMission.contentUri, (String[])null, (String)null, (String[])null, (String)null);
	}

	@Override
	protected void bindData(int id, Cursor cursor) {
	}

	/**
	 * Always true, so every refresh or load-more goes to the network whatever the last load time.
	 */
	@Override
	protected boolean needsRequest(boolean refresh, boolean loadMore, long lastTime) {
		return true;
	}
}
