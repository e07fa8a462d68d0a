/*
 * Shows a paged list of topics for one category in a scrolling-tab page. requestData asks the
 * server for a page, and handleResponse and saveTopicsAndUsers write the returned users and topic
 * rows through the content resolver. The cursor loader reads back the rows whose list_type and
 * category_type match and feeds them to TopicAdapter. The static scrollPosition links the list's
 * scroll events to the shared tab holder, and a top view appears once the list is scrolled past
 * its first rows. Selecting a row opens the detail screen for that topic, or for the topic it
 * shares.
 */
package com.valrara.thin.fragment;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;

import androidx.cursoradapter.widget.CursorAdapter;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.valrara.thin.R;
import com.valrara.thin.action.UserManager;
import com.valrara.thin.activity.InformationShareDetailActivity;
import com.valrara.thin.activity.ScrollTabBaseFragment;
import com.valrara.thin.adapter.TopicAdapter;
import com.valrara.thin.net.RequestHelper;
import com.valrara.thin.provider.ThinContract;
import com.valrara.thin.util.CommonUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class InformationListFragment extends ScrollTabBaseFragment {
	
	/**
	 * Shared by every instance of this class. Each initViews2 overwrites it with that fragment's
	 * position argument, and both scroll paths pass it to scrollTabHolder.
	 */
	private static int scrollPosition = 1;
	
	/**
	 * Passes 38 both as the loader id and as the tag id string.
	 */
	public static BaseListFragment newInstance(int position) {
		String id = String.valueOf(38);
		BaseListFragment frag = new InformationListFragment();
		int layout = R.layout.fragment_information_base_layout;
		return putArguments(position, 38, id, layout, frag);
	}
	
	/**
	 * Packs the four values into the fragment's arguments. A null fragment is returned as is, with
	 * nothing set.
	 */
	public static BaseListFragment putArguments(int position, int loaderId, String tagId, int layoutResId, BaseListFragment fragment) {
		if (fragment != null) {
			Bundle bundle = new Bundle(4);
			bundle.putString("tagId", tagId);
			bundle.putInt("loaderId", loaderId);
			bundle.putInt("position", position);
			bundle.putInt("layoutResId", layoutResId);
			fragment.setArguments(bundle);
		}
		return fragment;
	}
	
	@Override
	protected void initViews2(LayoutInflater inflater, View view) {
		// The placeholder header sits at list position 0, which is why setListPosition,
		// adjustScroll and the top-view check treat position 1 as the first real row.
		View placeholder = inflater.inflate(R.layout.view_header_placeholder, listView, false);
		placeholder.setBackgroundColor(Color.WHITE);
		listView.addHeaderView(placeholder);
		listView.setDividerHeight(0);
		listView.setDivider(null);
		setLeftImage(R.drawable.icon_back);
		setShowTopView(true);
		// Relies on the arguments set by putArguments; a fragment created without them fails here.
		scrollPosition = getArguments().getInt("position");
	}

	@Override
	protected void bindData(int position, Cursor cursor) {
		// Used here to open the detail screen for the chosen row rather than to fill a view; the
		// share count is passed along as an extra.
		String masterId = cursor.getString(cursor.getColumnIndex("master_id"));
		int shareNumber = cursor.getInt(cursor.getColumnIndex("share_count"));
		// shared topics open their original, plain topics open themselves
		String id = TextUtils.isEmpty(masterId) ? cursor.getString(cursor.getColumnIndex("topic_id")) : masterId;
		startActivity(new Intent(activity, InformationShareDetailActivity.class).putExtra("master_id", id).putExtra("share_number", shareNumber));
	}
	
	@Override
	protected void requestData() {
		// A token is sent only when the user is logged in. Each request asks for 20 items of
		// channel 3 on the current pageNo.
		Map<String, String> params = new HashMap<String, String>();
		if(CommonUtils.isLoggedIn()) {
			params.put("token", UserManager.getToken());
		}
		params.put("page", String.valueOf(pageNo));
		params.put("channel", "3");
		params.put("size", String.valueOf(20));
		RequestHelper.requestJson(activity, "https://api.example/thin/api/v1/topic/list_topic.json", params, requestCallback,false);
	}
	
	@Override
	protected void onNoData() {
		showEmptyView("暂时没有您的数据呢");
	}
	
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public void onActivityCreated(Bundle state) {
		super.onActivityCreated(state);
		listView.setOnScrollListener(new ScrollListener());
		// The touch hook is installed only when MineFragment.isOldVersion is set. A touch then
		// reports a scroll with zero counts, and returning false leaves the touch to the list's
		// normal handling.
		if (MineFragment.isOldVersion) {
			listView.setOnTouchListener((v, event) -> {
				if (scrollTabHolder != null)
					scrollTabHolder.onScroll(listView, 0, 0, 0, scrollPosition);
				return false;
			});
		}
	}
	
	@Override
	public void setListPosition(int offset) {
		// Nudges the list only when the first real row is at the top. While the placeholder at
		// position 0 is visible, or the list is further down, the offset is ignored.
		if (listView.getFirstVisiblePosition() == 1) {
			listView.smoothScrollBy(offset, 0);
		}
	}

	/**
	 * Example: with header_height 200 px and min_header_height 50 px, a scrollHeight of 150 with
	 * the list past the placeholder leaves the list alone. Any other case selects position 1,
	 * which scrolls the placeholder out of view.
	 */
	@Override
	public void adjustScroll(int scrollHeight) {
		// header already collapsed and list scrolled past the placeholder
		if (scrollHeight == getResources().getDimensionPixelSize(R.dimen.header_height)
				- getResources().getDimensionPixelSize(R.dimen.min_header_height)
				&& listView.getFirstVisiblePosition() >= 1) {
			return;
		}
		listView.setSelection(1);
	}
	
	/**
	 * Left empty; scroll reporting goes through ScrollListener.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int pagePosition) {
	}
		
	@Override
	protected void onOtherClick(View v) {
		switch(v.getId()) {
		default:break;
		}
	}
	
	/**
	 * When hot_topics is present, the hot rows are saved first under tag 16, and the result
	 * reflects only the regular topics saved from data. Without hot_topics the page goes through
	 * parseTopicsPage, which also steps pageNo back on an empty page. A missing data object or any
	 * exception yields false.
	 */
	@Override
	protected boolean handleResponse(JSONObject json) {
		try {
			JSONObject data = json.optJSONObject("data");
			if (data == null) return false;
			JSONObject hot_topics = data.optJSONObject("hot_topics");
			if (hot_topics != null) {
				// hot topics are stored under their own category, then the tag is restored
				String oldPath = tagId;
				// The swap matters because saveTopicsAndUsers builds category_type from tagId.
				// With tag 16 the hot rows get "316", which a loader for another tag does not
				// match.
				tagId = String.valueOf(16);
				saveTopicsAndUsers(hot_topics);
				tagId = oldPath;
				JSONObject topics = data.optJSONObject("topics");
				return saveTopicsAndUsers(data);
			} else {
				return parseTopicsPage(json);
			}
		} catch (Exception e) {
			return false;
		}
	}
	
	@Override
	protected CursorAdapter createAdapter(int listType) {
		return new TopicAdapter(activity, null);
	}
		
	@Override
	protected Loader<Cursor> createCursorLoader(int loaderId, Bundle args) {
		String selection = "list_type=? AND category_type=? ";
		// Must match what saveTopicsAndUsers writes: list_type 4, and "3" followed by the tag, so
		// tag "38" gives "338".
		String[] selectionArgs = new String[]{String.valueOf(4), "3" + tagId};
		String sortOrder = "B._ID ASC";
		return new CursorLoader(
				activity,
				ThinContract.TopicIds.contentUri,
				null,
				selection,
				selectionArgs,
				sortOrder);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		super.onLoadFinished(loader, cursor);
	}
	
	/**
	 * Returns whether the page stored any topics. On failure pageNo steps back but never below 1:
	 * pageNo 3 becomes 2, while pageNo 1 drops to 0 and is clamped back to 1.
	 */
	private boolean parseTopicsPage(JSONObject json) {
		try {
			JSONObject data = json.optJSONObject("data");
			if (data == null) return false;
			boolean hasData = saveTopicsAndUsers(data);
			if (!hasData) {
				pageNo = Math.max(1, --pageNo);
			}
			return hasData;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	@Override
	protected boolean needsRequest(boolean isVisible, boolean isDBEmpty, long updateTime) {
		// Always requests, whatever the visibility, database state or last update time.
		return true;
	}
	
	public class ScrollListener implements AbsListView.OnScrollListener {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
			// Every scroll is forwarded to the tab holder together with the shared scrollPosition.
			if (scrollTabHolder != null)
				scrollTabHolder.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount, scrollPosition);
			
			if(showTopView && topView != null) {
				// A firstVisibleItem above 1 means the placeholder and the first row are both
				// scrolled off, so the top view shows. It hides again near the top or when the
				// list is empty.
				if (firstVisibleItem > 1 && totalItemCount > 0) {
					topView.setVisibility(View.VISIBLE);
				} else {
					topView.setVisibility(View.GONE);
				}
			}
		}
		
	}
	
	/**
	 * Writes the users first and then the topic rows, each in one bulkInsert. Returns false when
	 * topics or users is missing, when rows is empty (after calling onNoData) or when anything
	 * throws. It returns true only when the topic insert reports at least one row. An exception on
	 * any row, such as content that is not JSON, drops the whole topic batch because the insert
	 * comes after the loop.
	 */
	protected boolean saveTopicsAndUsers(JSONObject object) {
		try {
			JSONObject topics = object.optJSONObject("topics");
			if (topics == null) return false;
			JSONArray users = object.optJSONArray("users");
			if (users == null) {
				return false;
			}
			int size = users.length();
			ContentResolver cr = activity.getContentResolver();
			// An empty users array skips the user insert but still goes on to the topics.
			if (size > 0) {
				HashMap<String, String> maps = new HashMap<String, String>();
				ContentValues[] values = new ContentValues[size];
				for (int i = 0; i < size; i++) {
					JSONObject user = users.getJSONObject(i);
					ContentValues value = new ContentValues(4);
					final String userId = user.optString("id");
					// is_staff is set only when the type key exists.
					if(user.has("type")){
						value.put("is_staff", user.optString("type"));
					}
					String nickName = user.optString("nickname");
					String name = user.optString("name");
					maps.put(userId, TextUtils.isEmpty(nickName) ? name : nickName);
					value.put("user_id", userId);
					value.put("nick_name", nickName);
					value.put("name", name);
					value.put("sex", user.optString("sex"));
					value.put("head_icon", user.optString("head_image"));
					// Example: tags "5,9" stores type "t5". A tags value that is present but empty
					// stores no type, and a missing tags key stores an empty type.
					if(user.has("tags")) {
						String typeInfo = user.optString("tags");
						// only the first tag is kept as the user type
						if(!TextUtils.isEmpty(typeInfo))value.put("type", "t" + typeInfo.split(",")[0]);
					} else {
						value.put("type", "");
					}
					values[i] = value;
				}
				if (cr != null) cr.bulkInsert(ThinContract.User.contentUri, values);
			}
			
			JSONArray jsonArray = topics.optJSONArray("rows");
			// rows is read with optJSONArray, so a topics object without rows throws here and the
			// method returns false.
			size = jsonArray.length();
			if (size > 0) {
				ContentValues[] values = new ContentValues[size];
				for (int i = 0; i < size; i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					ContentValues values2 = new ContentValues();
					final String topicId = jsonObject.optString("id");
					values2.put("topic_id", topicId);
					values2.put("category_id", "3");
					values2.put("title", jsonObject.optString("title"));
					values2.put("topic_type", jsonObject.optString("channel"));
					values2.put("create_time", jsonObject.optString("created_at"));
					values2.put("update_time", jsonObject.optString("updated_at"));
					values2.put("view_size", jsonObject.optString("view_num"));
					values2.put("share_count", jsonObject.optString("share_count"));
					values2.put("reply_size", jsonObject.optString("reply_num"));
					values2.put("praise_size", jsonObject.optString("like_num"));
					values2.put("liked", jsonObject.optString("liked"));
					values2.put("reward_num", jsonObject.optString("reward_num"));
					values2.put("debased_size", jsonObject.optString("dislike_num"));

					values2.put("user_id", jsonObject.optString("user_id"));
					values2.put("summary", jsonObject.optString("summary"));
					// the content field is itself a JSON document
					String content = jsonObject.optString("content");
					JSONObject c = new JSONObject(content);
					values2.put("content", c.optString("text"));
					if (c.has("data")) {
						JSONObject dataO = c.optJSONObject("data");
						// other holds signin_group_id only when content has a data key.
						values2.put("other", dataO.optString("signin_group_id"));
					}
					values2.put("master_id", jsonObject.optString("master_id"));
					JSONArray imageU = c.optJSONArray("images");
					if (imageU != null) {
						int length = imageU.length();
						if (length > 0) {
							// image urls are stored joined by "::"
							StringBuilder sb = new StringBuilder();
							// Entries without a url, or with an empty one, are skipped. Urls a and
							// b give "a::b::", with a trailing separator, and if none is kept,
							// images is stored as an empty string.
							for (int i2 = 0; i2 < length; i2++) {
								JSONObject image = imageU.optJSONObject(i2);
								if (image.has("url")) {
									String str = image.getString("url");
									if (!TextUtils.isEmpty(str)) {
										sb.append(str);
										sb.append("::");
									}
								}
							}
							values2.put("images", sb.toString());
						}
					}
					values2.put("user_id", jsonObject.optString("user_id"));
					values2.put("list_ids", topicId);
					// Only the row at index 0 carries list_type 4 and the category_type the loader
					// filters on. That row is flagged first_page only when pageNo is 1.
					if(i == 0) {
						if(pageNo == 1) {
							values2.put("first_page", true);
						}
						values2.put("list_type", 4);
						values2.put("category_type", "3" + tagId);
					}
					values[i] = values2;
				}
				if (cr != null && cr.bulkInsert(ThinContract.TopicIds.contentUri, values) > 0)return true;
			} else {
				onNoData();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
}
