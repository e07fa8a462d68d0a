/*
 * A trial-report form that lists the questions of one product group and posts the user's answers
 * with a star score. requestData fetches questions a page at a time, and handleResponse writes
 * them into the TestReportList provider table for the current user. The cursor loader reads them
 * back into TestReportAdapter, which collects answers in a map keyed by question id.
 * onActivityResult merges free-text answers returned with request code 100. The right button
 * checks that enough questions are answered before submitReport encodes the map as JSON, and the
 * left button asks before discarding any input.
 */
package com.valrara.thin.fragment;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

import com.valrara.thin.R;
import com.valrara.thin.action.UserManager;
import com.valrara.thin.adapter.TestReportAdapter;
import com.valrara.thin.net.callback.JsonCallback;
import com.valrara.thin.provider.ThinContract;
import com.valrara.thin.util.DialogUtils;
import com.valrara.thin.util.ToastUtil;
import com.valrara.thin.widget.EmptyView;
import com.valrara.thin.widget.RatingBar;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestReportFragment extends BaseListFragment {

	private RatingBar ratingBar;
	private TestReportAdapter adapter3;
	/**
	 * Maps a question key to an answer, either encoded as "type::answerId::value" or stored as
	 * plain text.
	 */
	private Map<Integer, String> answers;
	private JSONArray contentArray;
	/**
	 * Running total of question rows received over all loaded pages; it restarts on page 1.
	 */
	private int questionCount;
	/**
	 * Scratch objects rebuilt for each answer in submitReport, not kept between entries.
	 */
	private JSONObject questionJson;
	private JSONObject itemJson;
	private JSONArray answerArray;
	private JSONObject answerJson;
	private String groupId;

	JsonCallback reportCallback = new ReportCallback(this);

	/**
	 * The star mark is truncated to an int and must be above 0, otherwise a toast asks for a
	 * score. For example, "1::57::Good" becomes question {id, type "1"} with answer [{id "57",
	 * value "Good"}], while text without "::" gets type "3" and a string answer.
	 */
	private void submitReport() {
		int integerMark = (int) ratingBar.getStarMark();
		if (integerMark > 0) {
			// Starting a fresh array when it already holds items keeps a repeated submit from
			// sending entries twice.
			if (contentArray.length() > 0) {
				contentArray = new JSONArray();
			}
			for (Map.Entry<Integer, String> entry : answers.entrySet()) {
				System.out.println("key= " + entry.getKey() + " and value= "
						+ entry.getValue());
				try {
					answerArray = new JSONArray();
					questionJson = new JSONObject();
					answerJson = new JSONObject();
					itemJson = new JSONObject();
					questionJson.put("id", entry.getKey());
					String values = entry.getValue();
					if (values.contains("::")) {
						String[] splits = values.split("::");
						questionJson.put("type", splits[0]);
						answerJson.put("id", splits[1]);
						answerJson.put("value", splits[2]);
						answerArray.put(answerJson);
						itemJson.put("answer", answerArray);
					} else {
						questionJson.put("type", "3");
						itemJson.put("answer", values);
					}
					itemJson.put("question", questionJson);
					// Putting at index length() appends to the end of the array.
					contentArray.put(contentArray.length(), itemJson);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// The score, the apply_id taken from tagId, the group id and the serialized answer
			// array travel with the token.
			Map<String, String> map = new HashMap<String, String>();
			map.put("token", UserManager.getToken());
			map.put("score", String.valueOf(integerMark));
			map.put("apply_id", tagId);
			map.put("group_id", groupId);
			map.put("content", contentArray.toString());

			com.valrara.thin.net.RequestHelper.requestJson(activity,
					"https://api.example/thin/api/v1/product/create_report", map, reportCallback, true);
		} else {
			ToastUtil.showShort(activity, "请打分！");
		}
	}

	/**
	 * Stores productId under "product_id", which initViews2 reads back as the group id, and uses
	 * loader id 32.
	 */
	public static BaseListFragment newInstance(String tagId, String productId) {
		TestReportFragment fragment = new TestReportFragment();
		putArguments(productId, 32, tagId, R.layout.fragment_test_report_layout,
				fragment);
		return fragment;
	}

	@Override
	protected boolean needsRequest(boolean isStartingUp, boolean dataChanged,
			long lastRequestTime) {
		return true;
	}

	@Override
	protected void requestData() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("page", String.valueOf(pageNo));
		map.put("size", String.valueOf(20));
		map.put("group_id", groupId);

		com.valrara.thin.net.RequestHelper.requestJson(activity,
				"http://api.example/thin/api/v1/product/list_question_detail", map, requestCallback, false);
	}

	@Override
	protected void onNoData() {
		if (emptyView != null) {
			emptyView.setVisibility(View.VISIBLE);
			emptyView.setState(EmptyView.State.NO_DATA, "暂无内容");
		}
	}

	/**
	 * Refreshes the answer map from the adapter first. Any answer or a score above 0 opens a
	 * confirm dialog handled by ConfirmClickListener, and otherwise the host activity finishes at
	 * once.
	 */
	public void confirmExit() {
		answers = adapter3.getAnswers();
		int integerMark = (int) ratingBar.getStarMark();
		if (answers.size() > 0 || integerMark > 0) {

			DialogUtils.showConfirmDialog(activity, "", "是否放弃编辑内容", "确定", "取消",
					new ConfirmClickListener(this));
		} else {
			getActivity().finish();
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		menu.clear();
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode >= 0 && requestCode == 100 && data != null) {
			String d = data.getStringExtra("save_des");
			answers.put(resultCode, d);
			adapter3.putAnswers(answers);
			adapter3.notifyDataSetChanged();
		}
	}

	@Override
	protected void initViews2(LayoutInflater inflater, View view) {
		setLeftImage(R.drawable.icon_back);
		setRightText("发布");
		setTitle("试用报告");
		groupId = getArguments().getString("product_id");
		answers = new HashMap<Integer, String>();
		setShowTopView(false);
		emptyView.setVisibility(View.GONE);

		listView.setClickable(true);
		listView.setBackgroundColor(getResources().getColor(R.color.white));
		View headerView = inflater
				.inflate(R.layout.test_report_fragment_header, null);
		listView.addHeaderView(headerView);
		ratingBar = (RatingBar) headerView.findViewById(R.id.apply_use_rating_bar);// 打分
		ratingBar.setIntegerMark(true);
		contentArray = new JSONArray();
	}

	@Override
	protected void onLeftClick(View view) {
		confirmExit();
	}

	@Override
	protected void onRightClick(View view) {
		try {
			answers = adapter3.getAnswers();
			if (questionCount > answers.size()) {
				ToastUtil.showShort(activity, "请先完成所有问题");
			} else {
				submitReport();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void bindData(int loaderId, Cursor cursor) {
	}

	@Override
	protected boolean handleResponse(JSONObject json) {
		JSONObject result = json.optJSONObject("result");

		try {
			if (result.optInt("code") != 0)
				return false;

			JSONArray array = json.optJSONArray("data");
			JSONObject jsonObject = json.optJSONObject("data");
			JSONArray rows = jsonObject.optJSONArray("rows");
			int rowCount = rows.length();
			// For example, a first page of 10 rows gives 10, and a second page of 5 gives 15.
			questionCount = (pageNo == 1 ? 0 : questionCount) + rowCount;

			if (questionCount <= 0 && pageNo == 1) {
				activity.getContentResolver().delete(
						ThinContract.TestReportList.contentUri,
						"user_id =? ",
						new String[] { UserManager.getUserId() });
				onNoData();
				return false;
			} else if (rowCount <= 0 && pageNo > 1) {
				ToastUtil.showShort(activity, "没有更多了");
				return false;
			}

			ContentResolver contentResolver = activity.getContentResolver();
			ContentValues[] values;

			values = new ContentValues[rowCount];
			for (int i = 0; i < rowCount; i++) {

				jsonObject = rows.optJSONObject(i);
				ContentValues value = new ContentValues();
				try {
					value.put("test_report_id",
							jsonObject.optString("id"));
					value.put("title",
							jsonObject.optString("title"));
					value.put("type",
							jsonObject.optString("type"));
					value.put("tip",
							jsonObject.optString("tip"));
					value.put("required",
							jsonObject.optString("required"));
					value.put("user_id", UserManager.getUserId());

					JSONArray answer_list = jsonObject.optJSONArray("answer_list");
					int length = 0;
					if(answer_list!=null){
						length=answer_list.length();
					}
					if (length > 0) {
						String answers = "";
						for (int m = 0; m < length; m++) {

							JSONObject jsonItem = answer_list.optJSONObject(m);
							String id = jsonItem.optString("id");
							String content = jsonItem.optString("content");

							if (m == length - 1) {
								answers += id + "::" + content;
							}else {
								answers += id + "::" + content + ";;";
							}
						}
						value.put("answer_list", answers);
					}

					// Only the first row of page 1 is flagged.
					if (i == 0 && pageNo == 1) {
						value.put("first_page", true);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				values[i] = value;
			}

			if (contentResolver != null)
				contentResolver.bulkInsert(
						ThinContract.TestReportList.contentUri, values);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	protected androidx.cursoradapter.widget.CursorAdapter createAdapter(int loaderId) {
		adapter3 = new TestReportAdapter(activity, null);
		return adapter3;
	}

	@Override
	protected androidx.loader.content.Loader<Cursor> createCursorLoader(int loaderId, Bundle args) {
		return new androidx.loader.content.CursorLoader(activity,
				ThinContract.TestReportList.contentUri, null,
				"user_id=? ",
				new String[] { UserManager.getUserId() }, null);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (answers != null && answers.size() > 0) {
			answers.clear();
		}
	}

	/**
	 * A null fragment is returned unchanged with no arguments set.
	 */
	public static BaseListFragment putArguments(String productId, int loaderId, String tagId, int layoutResId, BaseListFragment fragment) {
		if (fragment != null) {
			Bundle args = new Bundle(3);
			args.putString("tagId", tagId);
			args.putInt("loaderId", loaderId);
			args.putString("product_id", productId);
			args.putInt("layoutResId", layoutResId);
			fragment.setArguments(args);
		}
		return fragment;
	}
}
