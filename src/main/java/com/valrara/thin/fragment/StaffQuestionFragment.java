/*
 * Lists the topics a given user has answered, with that user's advisor profile at the top.
 * requestData fetches a page of answers for tagId and also loads the advisor info through
 * ConsultantInfoCallback on each call. handleResponse turns each topic into a
 * ThinContract.TopicIds row marked with list_type 4 and category_type loaderId. createCursorLoader
 * selects rows with those same two values. needsRequest always returns true.
 */
package com.valrara.thin.fragment;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.valrara.thin.R;
import com.valrara.thin.adapter.TopQuestionAdapter;
import com.valrara.thin.net.RequestHelper;
import com.valrara.thin.net.callback.JsonCallback;
import com.valrara.thin.provider.ThinContract;
import com.valrara.thin.util.CommonUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 顾问提问列表
 */
public class StaffQuestionFragment extends BaseTopicListFragment {
	int iconSize;
	ImageView personIcon;
	ImageView sexIcon;
	ImageView vipIcon;
	TextView  nickNameView;
	TextView  signView;

	/**
	 * Handles the advisor-info response; it is created with this fragment.
	 */
	protected JsonCallback userInfoCallback = new ConsultantInfoCallback(this);
	private void loadAdvisorInfo(){
		Map<String, String> map = new HashMap<String, String>();
		// tagId is used both as the advisor id here and as the user id for the answer list.
		map.put("advisor_id", tagId);
		RequestHelper.requestJson(activity, "http://api.slimapp.example/thin/api/v1/advisor/query_advisor_info.json", map, userInfoCallback, false);
	}
	
	public static BaseListFragment newInstance(String tagId) {
		BaseListFragment fragment = new StaffQuestionFragment();
		// 400000 is passed as the base id; onCreate then derives loaderId from loaderId2 plus the
		// numeric tagId.
		BaseListFragment.newInstance(400000, tagId,
				R.layout.fragment_staff_my_question_layout, fragment);
		return fragment;
	}

	@Override
	protected void requestData() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("user_id", tagId);
		map.put("page", String.valueOf(pageNo));
		map.put("size", String.valueOf(20));
		RequestHelper.requestJson(activity, "http://api.slimapp.example/thin/api/v1/topic/list_user_answer.json", map,
				requestCallback, false);
		// The advisor request goes out after the list request on every page, not only on page 1.
		loadAdvisorInfo();
	}


	@Override
	protected Loader<Cursor> createCursorLoader(int id, Bundle args) {
		return new CursorLoader(activity, ThinContract.TopicIds.contentUri, null,
				"list_type=? AND category_type=? ", new String[] {
						String.valueOf(4) , String.valueOf(loaderId) }, "B._ID ASC");
	}


	@Override
	protected void initViews2(LayoutInflater layoutInflater, View view) {
		setShowTopView(true);
		listView.setDivider(null);
		listView.setDividerHeight(0);

		// Twice the larger head-icon width, e.g. a 60 px dimension gives 120 px.
		iconSize = getResources().getDimensionPixelOffset(R.dimen.head_icon_bigger_width) * 2;

		personIcon = (ImageView) view.findViewById(R.id.person_icon);
		sexIcon = (ImageView) view.findViewById(R.id.iv_sex);
		vipIcon = (ImageView) view.findViewById(R.id.icon_vip);
		nickNameView = (TextView) view.findViewById(R.id.tv_nick_name);
		signView = (TextView) view.findViewById(R.id.tv_person_sign);	
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Adding the numeric form of tagId gives each user's list its own loader id and
		// category_type value.
		loaderId = loaderId2 + CommonUtils.toIntId(tagId);
		// channel "2" is stored as category_id on every row inserted below.
		channel = "2";
	}


	@Override
	protected boolean handleResponse(JSONObject response) {
		try {
			JSONObject data = response.optJSONObject("data");
			// A response without "data" stores nothing and returns false.
			if (data == null) {
				return false;
			}
			ContentResolver resolver = activity.getContentResolver();
			JSONArray array = data.optJSONArray("rows");
			// A missing "rows" array throws here; the catch prints it and nothing is inserted.
			int len = array.length();
			if (len > 0) {
				ContentValues[] values = new ContentValues[len];
				for (int i = 0; i < len; i++) {
					JSONObject jsonObject = array.getJSONObject(i);
					ContentValues cv = new ContentValues();
					String topicId = jsonObject.optString("id");

					cv.put("topic_id", topicId);
					cv.put("category_id", channel);
					cv.put("title", jsonObject.optString("title"));
					cv.put("topic_type", jsonObject.optString("channel"));
					cv.put("create_time", jsonObject.optString("created_at"));
					cv.put("update_time", jsonObject.optString("updated_at"));
					cv.put("view_size", jsonObject.optString("view_num"));
					cv.put("reply_size", jsonObject.optString("reply_num"));
					cv.put("praise_size", jsonObject.optString("like_num"));
					cv.put("liked", jsonObject.optString("liked"));
					cv.put("debased_size", jsonObject.optString("dislike_num"));
					cv.put("user_id", jsonObject.optString("user_id"));
					cv.put("summary", jsonObject.optString("summary"));
					String content = jsonObject.optString("content");
					
					// content must itself be JSON text; if any row's content fails to parse, the
					// whole batch is dropped and nothing is inserted.
					JSONObject jb = new JSONObject(content);
	        		String text = jb.optString("text");
	        		String images = jb.optString("images");
	        		// Only images gives "[图片]", any text gives the text, and when both are empty
	        		// reply_content1 is not set.
	        		if (TextUtils.isEmpty(text) && !TextUtils.isEmpty(images)) {
	        			cv.put("reply_content1", "[图片]");
	        		} else if (!TextUtils.isEmpty(text)) {
	        			cv.put("reply_content1", text);
	        		}
	        		
	        		if (jb.has("data")) {
	        			JSONObject data2 = jb.optJSONObject("data");
	        			// When the content has a "data" object, its signin_group_id goes into
	        			// "other".
	        			cv.put("other", data2.optString("signin_group_id"));
	                }
	                
					cv.put("list_ids", topicId);
					
					// Only the first row carries list_type 4 and category_type, the two values the
					// cursor loader filters on; it also gets first_page on page 1.
					if (i == 0) {
						if (pageNo == 1) {
							cv.put("first_page", true);
						}
						cv.put("list_type", 4);
						cv.put("category_type", loaderId);
					}
					values[i] = cv;
				}
				if (resolver != null) {
					// The insert count is ignored; the method returns false on every path.
					resolver.bulkInsert(ThinContract.TopicIds.contentUri, values);
				}
			} else {
				onNoData();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	@Override
	protected CursorAdapter createAdapter(int loaderId) {
		return new TopQuestionAdapter(activity, null);
	}

	@Override
	protected boolean needsRequest(boolean refresh, boolean force,
			long expiredTime) {
		return true;
	}
}
