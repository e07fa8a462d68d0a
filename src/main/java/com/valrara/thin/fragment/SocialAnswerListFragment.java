/*
 * Lists the answers of one user. requestData asks for one page of 20 rows for tagId.
 * handleResponse turns each row into ContentValues and bulk-inserts the page into the Question
 * content table. createCursorLoader reads the rows back by list type and category tag, and tapping
 * a row opens SocialDetailActivity. Because loaderId is derived from tagId in onCreate, each
 * user's answers are stored and queried under their own tag.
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

import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.valrara.thin.R;
import com.valrara.thin.activity.SocialDetailActivity;
import com.valrara.thin.adapter.InformationQuestionAdapter;
import com.valrara.thin.net.RequestHelper;
import com.valrara.thin.provider.ThinContract;
import com.valrara.thin.util.CommonUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用户回答列表
 *
 */
public class SocialAnswerListFragment extends BaseTopicListFragment {
	
	public static BaseListFragment newInstance(String userId) {
		BaseTopicListFragment fragment = new SocialAnswerListFragment();
		// Reuses the shared BaseListFragment setup to store the user id, layout and base value on
		// this fragment.
		BaseListFragment.newInstance(400000, userId, R.layout.fragment_base_item_layout, fragment);
		return fragment;
	}

	@Override
	protected void requestData() {
		Map<String, String> param = new HashMap<String, String>();
		param.put("user_id", tagId);
		// The page number comes from pageNo, and the page size is fixed at 20.
		param.put("page", String.valueOf(pageNo));
		param.put("size", String.valueOf(20));
		RequestHelper.requestJson(activity, "http://api.example/thin/api/v1/topic/list_user_answer.json", param, requestCallback, false);
	}

	@Override
	protected void bindData(int index, Cursor c) {
		// The detail screen gets the channel as an integer, which is 2 from onCreate, and the
		// row's question_id.
		activity.startActivity(new Intent(activity,SocialDetailActivity.class).putExtra("type",CommonUtils.toInt(channel)).putExtra("id",c.getString(c.getColumnIndex("question_id"))));
	}

	@Override
	protected void initViews2(LayoutInflater inflater, View view) {
		setShowTopView(true);
		listView.setDivider(null);
		listView.setDividerHeight(0);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Mixing tagId into loaderId gives each user a separate loader and category tag; for
		// example, a loaderId of 117 yields the stored tag "6117".
		loaderId = loaderId2 + CommonUtils.toInt(tagId);
		channel = "2";
	}

	@Override
	protected boolean handleResponse(JSONObject response) {
		try {
			JSONObject data = response.optJSONObject("data");
			if (data == null) {
				return false;
			}

			ContentResolver contentResolver = activity.getContentResolver();
			JSONArray rowArr = data.optJSONArray("rows");
			int len = rowArr.length();
			
			// An empty rows array calls onNoData instead of inserting.
			if (len > 0) {
				ContentValues[] arrVal = new ContentValues[len];
				for (int i = 0; i < len; i++) {
					JSONObject item = rowArr.getJSONObject(i);

					ContentValues value = new ContentValues();
					value.put("question_id", item.optString("id"));
					value.put("category_id", channel);
					String title = item.optString("title");
					// An empty title falls back to the raw content string.
					value.put("title", TextUtils.isEmpty(title) ? item.optString("content") : title);
					value.put("reply_type", item.optString("channel"));
					value.put("create_time", item.optString("created_at"));
					value.put("update_time", item.optString("updated_at"));
					value.put("view_size", item.optString("view_num"));
					value.put("reply_size", item.optString("reply_num"));

					value.put("praise_size", item.optString("like_num"));
					value.put("liked", item.optString("liked"));
					value.put("dislike_size", item.optString("dislike_num"));
					value.put("user_id", item.optString("user_id"));
					value.put("summary", item.optString("summary"));
					
					String contentJson = item.optString("content");
					// The content field is itself a JSON string. Its text becomes the displayed
					// content, with a fixed placeholder when the text is empty, and data's
					// signin_group_id goes into other.
					JSONObject entity = new JSONObject(contentJson);
					if (TextUtils.isEmpty(entity.optString("text"))) {
						value.put("content", "[\u56fe\u7247]");
					} else {
						value.put("content", entity.optString("text"));
					}
					if (entity.has("data")) {
						JSONObject dataJson = entity.optJSONObject("data");
						value.put("other", dataJson.optString("signin_group_id"));
					}
	
					// URLs are joined with "::" after each one, so urls a and b give "a::b::".
					// Entries without a url key, or with an empty url, are skipped.
					JSONArray imgArr = entity.optJSONArray("images");
					if (imgArr != null) {
						int imgCnt = imgArr.length();
						if (imgCnt > 0) {
							StringBuilder imgSb = new StringBuilder();
							for (int j = 0; j < imgCnt; j++) {
								JSONObject imageObject = imgArr.optJSONObject(j);
								if (imageObject.has("url")) {
									String url = imageObject.getString("url");
									if(!TextUtils.isEmpty(url)){
										imgSb.append(url).append("::");
									}
								}
							}
							value.put("images", imgSb.toString());
						}
					}
					// Replaces the user_id put earlier from the item, so every stored row is keyed
					// to the user being listed.
					value.put("user_id", tagId);
					// Only the first row of page 1 carries the first_page flag.
					if (i == 0 && pageNo == 1) {
						value.put("first_page", true);
					}
					value.put("list_type", 4);
					// These two values must match the selection in createCursorLoader, or inserted
					// rows never show in the list.
					value.put("category_type", "6" + loaderId);

					arrVal[i] = value;
				}
				if (contentResolver != null) {
					contentResolver.bulkInsert(ThinContract.Question.contentUri, arrVal);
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
	protected androidx.cursoradapter.widget.CursorAdapter createAdapter(int loaderId2) {
		return new InformationQuestionAdapter(activity, null);
	}
	
	@Override
	protected Loader<Cursor> createCursorLoader(int loaderId2, Bundle bundle) {
		return new CursorLoader(activity,ThinContract.Question.contentUri, null, "list_type=? AND category_type=? ", new String[] { String.valueOf(4), "6" + String.valueOf(loaderId)}, null);
	}

	@Override
	protected boolean needsRequest(boolean isEmpty, boolean isForce, long time) {
		// Always requests, whether the list is empty, the refresh is forced, or any time has
		// passed.
		return true;
	}
}
