/*
 * Lists the topics posted by one user, whose id is this fragment's tagId. requestData fetches
 * pages of 20 from the server, and handleResponse flattens each topic into a row for the TopicIds
 * provider. The CursorLoader reads rows back by list_type 4 and a category_type computed in
 * onCreate, then feeds them to TopicListAdapter. category_type is the loader id plus the numeric
 * user id, so different numeric user ids read and write different keys in the shared table.
 */
package com.valrara.thin.fragment;

import android.content.ContentResolver;
import android.content.ContentValues;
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
import com.valrara.thin.adapter.TopicListAdapter;
import com.valrara.thin.net.RequestHelper;
import com.valrara.thin.provider.ThinContract;
import com.valrara.thin.util.CommonUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *<br>----------------------------------------------------------<br>
 *<br> 个人主页的话题
 *<br>----------------------------------------------------------<br>
 */
public class UserDynamicFragment extends BaseTopicListFragment {
	/**
	 * Sum of loaderId and the numeric user id, set in onCreate; it is written on the first row of
	 * a page and used to filter the loader.
	 */
	int categoryType;
	
	/**
	 * Passes loader id 100000 and userId as the tag id; onCreate then adds the two, so user id 25
	 * gives 100000 + 25 = 100025.
	 */
	public static BaseListFragment newInstance(String userId){
		UserDynamicFragment fragment = new UserDynamicFragment();
		BaseListFragment.newInstance(100000, userId, R.layout.fragment_base_item_layout, fragment);
		return fragment;
	}

	@Override
	protected void requestData() {
		
		Map<String, String> data = new HashMap<String, String>();
        if (!TextUtils.isEmpty(UserManager.getToken())) {
            data.put("token", UserManager.getToken());
        }
        // The list is requested by user_id rather than by a topic id.
        data.put("user_id", tagId);
        data.put("page", String.valueOf(pageNo));
        data.put("size", String.valueOf(20));
        RequestHelper.requestJson(activity, "https://api.example/api/v1/topic/list_user_dynamic.json", data, requestCallback, false);
		
	}
	
	@Override
	protected boolean needsRequest(boolean isStart, boolean isUpdate, long lastUpdateTime) {
		return true;
	}
	
	@Override
	protected Loader<Cursor> createCursorLoader(int id, Bundle args) {
		// Matches rows with list_type 4 and this fragment's categoryType, sorted by B._ID
		// ascending.
		return new CursorLoader(
				activity,
				ThinContract.TopicIds.CONTENT_URI,
				null, 
				"list_type=? AND category_type=? ",
				new String[]{String.valueOf(4),String.valueOf(categoryType)},
				"B._ID ASC");
	}
	
	@Override
	protected CursorAdapter createAdapter(int layoutResId) {
		return new TopicListAdapter(activity, null, true);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be set before the loader is created, because the selection uses categoryType.
		categoryType = loaderId + CommonUtils.toInt(tagId);
	}
	
	@Override
	protected void initViews2(LayoutInflater inflater, View rootView) {
		rootView.setBackgroundResource(R.color.white);
		// channel is fixed at "1" and written into every row's category_id.
		channel = "1";
		this.setShowTopView(true);
	}
	
	/**
	 * Returns false at once when data is absent. Each topic's content is a JSON string: its text
	 * goes to content, data.signin_group_id goes to other when a data key exists, and image URLs
	 * go to images. A missing topics or rows object, or content that is not JSON, is caught and
	 * logged, and false is returned.
	 */
	@Override
	protected boolean handleResponse(JSONObject json) {
		try {
			JSONObject data = json.optJSONObject("data");
			if(data == null){
				return false;
			}
			
			ContentResolver resolver = activity.getContentResolver();
			JSONArray array = data.optJSONObject("topics").optJSONArray("rows");
			int count = array.length();
			if(count > 0){
				
				ContentValues[] values = new ContentValues[count];
				for(int i = 0; i < count; i++){
					JSONObject obj = array.getJSONObject(i);
					ContentValues value = new ContentValues();
					String topicId = obj.optString("id");
					value.put("topic_id", topicId);
					value.put("category_id", channel);
					value.put("title", obj.optString("title"));
					value.put("topic_type", obj.optString("channel"));
					value.put("create_time", obj.optString("created_at"));
					value.put("update_time", obj.optString("updated_at"));
					value.put("view_size", obj.optString("view_num"));
					value.put("reply_size", obj.optString("reply_num"));
					value.put("reward_num", obj.optString("reward_num"));
					value.put("praise_size", obj.optString("like_num"));
					value.put("liked", obj.optString("liked"));
					value.put("debased_size", obj.optString("dislike_num"));
					value.put("user_id", obj.optString("user_id"));
					value.put("summary", obj.optString("summary"));
					String content = obj.optString("content");
					JSONObject contentObj = new JSONObject(content);
					value.put("content", contentObj.optString("text"));
					if(contentObj.has("data")){
						JSONObject temp = contentObj.optJSONObject("data");
	        			 value.put("other", temp.optString("signin_group_id"));
					}
					
					JSONArray images = contentObj.optJSONArray("images");
					
					if(images != null){
						int imagesCount = images.length();
						if(imagesCount > 0){
							StringBuilder strBuilder = new StringBuilder();
							for(int j = 0; j < imagesCount; j++){
								JSONObject image = images.optJSONObject(j);
								// Images without a url key or with an empty url are skipped; the
								// rest are joined with a trailing semicolon each, so urls a and b
								// give "a;b;".
								if(image.has("url")){
									String url = image.getString("url");
									if(!TextUtils.isEmpty(url)){
										strBuilder.append(url);
										strBuilder.append(";");
									}
								}
							}
							value.put("images", strBuilder.toString());
						}
						
					}
					value.put("user_id", obj.optString("user_id"));
					// list_ids carries the topic id for the TopicIds provider.
					value.put("list_ids", topicId);
					// list_type and category_type are put only on the first row of each page, and
					// first_page only on the first row of page 1.
					if(i == 0){
						if(pageNo == 1){
							value.put("first_page", true);
						}
						value.put("list_type", 4);
						value.put("category_type", categoryType);
					}
					values[i] = value;
				}
				if(resolver != null){
					int num = resolver.bulkInsert(ThinContract.TopicIds.CONTENT_URI, values);
					if(num > 0){
						return false;
					}
				}
			}else{
				onNoData();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
}
