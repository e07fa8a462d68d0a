/*
 * Shows one reply or answer as a header with a paged list of sub-replies, plus reply, like,
 * dislike and reward actions. requestData posts a page request, and handleResponse writes the JSON
 * into content-provider tables instead of handing rows to the list: users go to User, sub-replies
 * to ReplyIds, and the head reply updates Reply. The two cursor loaders from createCursorLoader
 * then read those tables back: onOtherCursorLoaded fills the header, and the base class feeds the
 * list adapter. In competition mode the fragment also queries the user's debate state, and
 * onCommit refuses replies while debaterIndex or voteState is still -1.
 */
package com.valrara.thin.fragment;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.valrara.thin.R;
import com.valrara.thin.ThinApp;
import com.valrara.thin.action.UserManager;
import com.valrara.thin.activity.SocialDetailActivity;
import com.valrara.thin.adapter.ReplyDetailAdapter;
import com.valrara.thin.config.PathConfig;
import com.valrara.thin.config.PrefsHelper;
import com.valrara.thin.net.RequestHelper;
import com.valrara.thin.net.callback.JsonCallback;
import com.valrara.thin.provider.ThinContract.Reply;
import com.valrara.thin.provider.ThinContract.ReplyIds;
import com.valrara.thin.provider.ThinContract.User;
import com.valrara.thin.util.CommonUtils;
import com.valrara.thin.util.ContentSpanUtil;
import com.valrara.thin.util.DialogUtils;
import com.valrara.thin.util.ToastUtil;
import com.valrara.thin.widget.CustomDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the adapter's reply-action interface so that quote-reply taps in list rows come back
 * to onReply; createAdapter registers this fragment as the listener.
 */
public class RewardFragment extends TopicDetailFragment3 implements ReplyDetailAdapter.OnReplyActionListener {

	/**
	 * Taken from the "data" argument; when it is non-empty, the right title action opens
	 * SocialDetailActivity with type 1 and this id.
	 */
	private String dataId;
	private ReplyDetailAdapter replyAdapter;
	/**
	 * Raw "rewarded" column value; it can be the literal text "null", which is filtered out before
	 * display.
	 */
	String rewardCount;
	TextView likeLabelView, rewardCountView;
	
	/**
	 * Id of the header reply, read from the Reply cursor and passed to the reward dialog's
	 * listener.
	 */
	private String replyId;
	private String topicId;
	/**
	 * Read from the header row's "category_id" column and sent as topic_id when a reply is posted.
	 */
	private String categoryId;
	private boolean isCompetition = false;
	/**
	 * From the "send_able" argument; in competition mode a user who is not sendable can only reply
	 * once debaterIndex is no longer -1.
	 */
	boolean sendable = false;
	int rewardChoice;
	/**
	 * onCommit treats -1 here as "not a debater"; the shown code only sets this initial value.
	 */
	int debaterIndex = -1;
	/**
	 * onCommit treats -1 here as "has not voted"; the shown code only sets this initial value.
	 */
	int voteState = -1;
	
    /**
     * Shared by both the like and the dislike icons; they differ only in the "state" parameter
     * they send.
     */
    JsonCallback likeCallback = new PraiseStateCallback(this);
    
	/**
	 * Needs topicId, which initViews2 reads from the arguments; it runs on view setup and again on
	 * each requestData, so the debate state is refreshed with every page load.
	 */
	private void queryUserState(){
		Map<String, String> addParams = new HashMap<String, String>();
		addParams.put("token", UserManager.getToken());
		addParams.put("id", topicId);
		RequestHelper.requestJson(activity, "https://api.example/api/v1/debate/query_user_state.json", addParams, new DebateStateCallback(this), false);
	}
	
	JsonCallback rewardCallback = new RewardCallback(this);
	
	@Override
	protected void requestData() {
		Map<String, String> addParams = new HashMap<String, String>();
		// The token is added only when present, so users who are not logged in can still read
		// replies.
		if (!TextUtils.isEmpty(UserManager.getToken())) {
			addParams.put("token", UserManager.getToken());
		}
		addParams.put("id", tagId);
		addParams.put("page", String.valueOf(pageNo));
		addParams.put("size", String.valueOf(20));
		// Page size is fixed at 20, and pageNo comes from the base list; competition and normal
		// topics use different endpoints with the same parameters.
		RequestHelper.requestJson(activity, isCompetition?"https://api.example/api/v1/debate/query_reply.json":"https://api.example/api/v1/topic/query_reply.json", addParams, requestCallback, false);
		if (isCompetition) {
			queryUserState();
		}
	}
	
	@Override
	protected void onNoData() {
		showEmptyView("没有内容");
	}
	
	@Override
	protected void onRightClick(View view) {
		// Without a data id there is no main post to open, so the tap is ignored.
		if (!TextUtils.isEmpty(dataId)) {
			activity.startActivity(new Intent(activity, SocialDetailActivity.class).putExtra("type", 1).putExtra("id", dataId));
		}
	}
	
	@Override
	protected boolean handleResponse(JSONObject data) {
		try {
			ContentResolver resolver = activity.getContentResolver();
			JSONObject obj = data.optJSONObject("data");
			// A missing "data" object or a missing "users" array ends the method before anything
			// is written.
			if (obj == null) {
				return false;
			}
			JSONObject topicObj = obj.optJSONObject("reply");
			JSONArray ids = obj.optJSONObject("replies").optJSONArray("rows");
			JSONArray userIds = obj.optJSONArray("users");
			if (userIds == null) {
				return false;
			}
			int userSize = userIds.length();
			// Maps user id to display name, preferring the nickname: a nickname "" with name "A"
			// gives "A". It is filled from this response only and used below for quote_user_name.
			Map<String, String> nameMap = new HashMap<String, String>();
			if (userSize > 0) {
				Map<String, String> codes = new HashMap<String, String>();
				ContentValues[] values = new ContentValues[userSize];
				for (int i=0; i<userSize; i++) {
					JSONObject jo = userIds.getJSONObject(i);
					ContentValues sub = new ContentValues(4);
					String uid = jo.optString("id");
					String nick = jo.optString("nickname");
					String name = jo.optString("name");
					String code = jo.optString("status");
					// Saves each user's debate status under a topic-plus-user key;
					// onOtherCursorLoaded reads it to label the author's side.
					PrefsHelper.putString(activity, "prefs_competition_person_state"+topicId+uid, code);
					codes.put(uid, TextUtils.isEmpty(nick)?name:nick);
					replyAdapter.putQuoteName(uid, TextUtils.isEmpty(nick)?name:nick);
					nameMap.put(uid, TextUtils.isEmpty(nick)?name:nick);
					sub.put("user_id", uid);
					sub.put("nick_name", nick);
					sub.put("name", name);
					sub.put("sex", jo.optString("sex"));
					sub.put("head_icon", jo.optString("head_image"));
					// Type becomes "t" plus the first tag: tags "2,5" gives "t2", which selects
					// the confirmed-VIP icon. With no tags key it is "", so no icon is shown, and
					// an empty tags string leaves type unset.
					if (jo.has("tags")) {
						String tag = jo.optString("tags");
						if(!TextUtils.isEmpty(tag)){
							sub.put("type", "t" + tag.split(",")[0]);
						}
					} else {
						sub.put("type", "");
					}
					if(jo.has("type")){
						String staff = jo.optString("type");
						if(!TextUtils.isEmpty(staff)){
							sub.put("is_staff", staff);
						}
					}
					values[i] = sub;
				}
				if (resolver != null) {
					resolver.bulkInsert(User.CONTENT_URI, values);
				}
			}
			
			// Builds one ContentValues per reply row and inserts the batch in one bulkInsert.
			int length = ids.length();
			if(length>0){
				ContentValues[] allValues = new ContentValues[length];
				for (int day = 0; day < length; day++) {
					ContentValues values = new ContentValues();
					int nestSize = ids == null ? 0 : ids.length();
					if (nestSize > 0) {
						for (int j = 0; j < nestSize; j++) {
							// Each row's values come from the array element at index day.
							JSONObject json = ids.getJSONObject(day);
							values.put("reply_id", json.optString("id"));
							values.put("reply_type", "2");
							values.put("user_id", json.optString("user_id"));
							values.put("create_time", json.optString("created_at"));
							values.put("floor", json.optString("floor"));
							values.put("reply_size", json.optString("reply_num"));
							values.put("praise_size", json.optString("like_num"));
							values.put("dislike_size", json.optString("dislike_num"));
							String quoteId = json.optString("quote_user_id");
							String name = "";
							if(!TextUtils.isEmpty(quoteId)){
								// The quoted user's name is looked up only among this response's
								// users; an id not in that list gives null.
								name = nameMap.get(quoteId);
							}
							values.put("quote_id", json.optString("quote_id"));
							values.put("quote_user_id", quoteId);
							values.put("quote_user_name", name);
							values.put("list_ids", json.optString("id"));
							String content = json.optString("content");
							values.put("content", CommonUtils.replyText(content));
						}
					}
					// The batch's first element carries list_type 6 and category_type tagId, the
					// two values the list loader selects on, and on page 1 it is also marked
					// first_page.
					if (day == 0) {
						if (pageNo == 1) {//第一页，第一条数据标注第一页
							values.put("first_page", true);
						}
						values.put("list_type", 6);
						values.put("category_type", tagId);
					}
					allValues[day] = values;
				}
				if (resolver != null) {
					resolver.bulkInsert(ReplyIds.CONTENT_URI, allValues);
				}
			} else {
				// An empty reply page shows the empty view, but the header reply below is still
				// updated.
				onNoData();
			}

			
			// The head reply is written with reply_type "1" under the same selection that the
			// header loader queries, so the header cursor reloads with the new counts.
			if (topicObj != null) {
				ContentValues values = new ContentValues();
				String replyId = topicObj.optString("id");
				values.put("reply_id", topicObj.optString("id"));
				values.put("reply_type", "1");
				values.put("user_id", topicObj.optString("user_id"));
				values.put("title", topicObj.optString("title"));
				values.put("create_time", topicObj.optString("created_at"));
				values.put("floor", topicObj.optString("floor"));
				values.put("dislike_size", topicObj.optString("dislike_num"));
				values.put("praise_size", topicObj.optString("like_num"));
				values.put("liked", topicObj.optString("liked"));
				values.put("rewarded", topicObj.optString("reward_count"));
				values.put("user_id", topicObj.optString("user_id"));
				String content = topicObj.optString("content");
				// The content is itself a JSON string with "text" and "images". Image urls are
				// joined with a trailing ";" each, so urls a and b become "a;b;", and entries
				// without a url or with an empty one are skipped.
				if (!TextUtils.isEmpty(content)) {
					JSONObject content_json = new JSONObject(content);
					String text = content_json.optString("text");
					values.put("content", text);
					JSONArray images = content_json.optJSONArray("images");
					if (images != null) {
						int imagesLength = images.length();
						if (imagesLength > 0) {
							StringBuilder builder = new StringBuilder();
							for (int i=0; i<imagesLength; i++) {
								JSONObject imgObj = images.optJSONObject(i);
								if (imgObj.has("url")) {
									String url = imgObj.getString("url");
									if (!TextUtils.isEmpty(url)) {
										builder.append(url);
										builder.append(";");
									}
								}
							}
							values.put("images", builder.toString());
						}
					}
				}
				values.put("user_id", topicObj.optString("user_id"));
				if (resolver != null) {
					resolver.update(Reply.CONTENT_URI, values, "reply_id=? AND reply_type=?", new String[]{replyId, "1"});
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	protected void initViews2(LayoutInflater inflater, View container) {
		super.initViews2(inflater, container);
		rewardCountView = questionPayNumber;
		setRightImage(0);
		if (loaderId == 19) {
			int padding = getResources().getDimensionPixelOffset(R.dimen.detail_head_padding_left);
			container.findViewById(R.id.detail_line_1).setVisibility(View.GONE);
			container.findViewById(R.id.detail_line_2).setPadding(padding, 0, 0, 0);
			topicContentView.setPadding(padding, 0, 0, 0);
			container.findViewById(R.id.tv_reply).setVisibility(View.VISIBLE);
			container.findViewById(R.id.tv_reply).setOnClickListener(this);
		} else {
			container.findViewById(R.id.detail_line_1).setVisibility(View.VISIBLE);
		}
		// The arguments are read after super.initViews2, and the factory methods below must have
		// set them before this runs.
		dataId = getArguments().getString("data");
		topicId = getArguments().getString("topic_id");
		isCompetition = getArguments().getBoolean("is_competition", false);
		sendable = getArguments().getBoolean("send_able", false);
		// The main-post link is offered only outside competition mode.
		if (!TextUtils.isEmpty(dataId) && !isCompetition) {
			setRightText("查看主帖");
		}
		replyButton.setVisibility(View.GONE);
		viewCountView.setVisibility(View.GONE);
		titleView4.setVisibility(View.GONE);
		setTitle(loaderId == 19 ? "回复详情" : "答案详情");
		if (null != likeLayout) {
			likeLayout.setVisibility(View.GONE);
		}
		if (isCompetition) {
			queryUserState();
		}
	}

	@Override
	protected CursorAdapter createAdapter(int mode) {
		
		// The competition adapter also receives topicId and the flag; both branches register this
		// fragment for reply actions.
		if (isCompetition) {
			replyAdapter = new ReplyDetailAdapter(topicId, isCompetition, activity, null);
		} else {
			replyAdapter = new ReplyDetailAdapter(activity, null);
		}
		replyAdapter.setReplyListener(this);
		return replyAdapter;
	}

	@Override
	protected void bindData(int id, Cursor cursor) {

	}
	
	public static BaseListFragment newCompetitionInstance(String topicId, boolean isCompetition, boolean sendable, String tagId, int mode, String data) {
		// Mode 0 maps to loader 19 and any other mode to 20, the same rule as newInstance.
		int index = mode == 0 ? 19 : 20;
		return putCompetitionArguments(topicId, isCompetition, sendable, index, tagId, data, R.layout.fragment_topic_detail_layout, new RewardFragment());
	}
	
	public static BaseListFragment newInstance(String tagId, int mode, String data) {
		int index = mode == 0 ? 19 : 20;
		return putArguments(index, tagId, data, R.layout.fragment_topic_detail_layout, new RewardFragment());
	}
	
	/**
	 * Adds the competition keys ("is_competition", "send_able", "topic_id") to the common ones;
	 * initViews2 reads them back under the same names.
	 */
	public static BaseListFragment putCompetitionArguments(String topicId, boolean isCompetition, boolean sendable, int loader, String tagId, String data, int layoutId, BaseListFragment fragment) {
		if (fragment != null) {
			Bundle bundle = new Bundle(3);
			bundle.putString("tagId", tagId);
			bundle.putString("data", data);
			bundle.putBoolean("is_competition", isCompetition);
			bundle.putBoolean("send_able", sendable);
			bundle.putString("topic_id", topicId);
			bundle.putInt("loaderId", loader);
			bundle.putInt("layoutResId", layoutId);
			fragment.setArguments(bundle);
		}
		return fragment;
	}
	
	public static BaseListFragment putArguments(int loader, String tagId, String data, int layoutId, BaseListFragment fragment) {
		if (fragment != null) {
			Bundle bundle = new Bundle(3);
			bundle.putString("tagId", tagId);
			bundle.putString("data", data);
			bundle.putInt("loaderId", loader);
			bundle.putInt("layoutResId", layoutId);
			fragment.setArguments(bundle);
		}
		return fragment;
	}

	@Override
	protected void onOtherCursorLoaded(Loader<Cursor> loader, Cursor data) {
		int id = loader.getId();
		// Loader id 100+loaderId is the header reply cursor; only its first row is used.
		if (id == 100 + loaderId) {
			int defaultSize = getResources().getDimensionPixelOffset(R.dimen.chat_head_width) - 2;
			if (data != null && data.getCount() > 0) {
				if (data.moveToFirst()) {
					nickName = data.getString(data.getColumnIndex("nick_name"));
					authorUserId = data.getString(data.getColumnIndex("user_id"));
					if (TextUtils.isEmpty(nickName)) {
						nickName = data.getString(data.getColumnIndex("name"));
					}
					topicTitle = data.getString(data.getColumnIndex("title"));
					replyId = data.getString(data.getColumnIndex("reply_id"));
					String raw = data.getString(data.getColumnIndex("content"));
					String likeNum = data.getString(data.getColumnIndex("praise_size"));
					String dislikeNum = data.getString(data.getColumnIndex("dislike_size"));
					String likeState = data.getString(data.getColumnIndex("liked"));
					rewardCount = data.getString(data.getColumnIndex("rewarded"));
					categoryId = data.getString(data.getColumnIndex("category_id"));
					// Compares the new content with the previous one so that answer mode
					// re-renders the content layout only when the content changed.
					boolean equal = TextUtils.equals(raw, rawContent);
					rawContent = raw;
					if (isCompetition) {
						if (inputFragment != null) {
							// In competition mode the reply input is limited to 50 characters.
							inputFragment.setMaxLength(50);
						}
						// Uses the status stored by handleResponse: "0" gives one side label, any
						// other stored value gives the other, and no stored value shows the plain
						// name.
						String state = PrefsHelper.getString(activity, "prefs_competition_person_state"+topicId+authorUserId, "");
						if (!TextUtils.isEmpty(state)) {
							String resultName = TextUtils.equals(state, "0")?(nickName + "(反方)"):(nickName + "(正方)");
							nickNameView.setText(resultName);
						} else {
							nickNameView.setText(nickName);
						}
					} else {
						nickNameView.setText(nickName);
					}
					if (loaderId == 19) {
						topicContentView.setText(ContentSpanUtil.buildContentSpan(activity, rawContent, topicContentView));
					} else {
						titleView4.setText(ContentSpanUtil.buildContentSpan(activity, topicTitle, titleView4));
						if (!equal) {
							renderContent(contentLayout, rawContent);
						}
					}
					timeView.setText(CommonUtils.formatDefaultDate(data.getLong(data.getColumnIndex("create_time"))));
					viewCountView.setText(CommonUtils.formatCount(data.getInt(data.getColumnIndex("praise_size"))));
					String headIcon = data.getString(data.getColumnIndex("head_icon"));
					int sex = data.getInt(data.getColumnIndex("sex"));
					int staff = data.getInt(data.getColumnIndex("is_staff"));
					String authorId = data.getString(data.getColumnIndex("user_id"));
					String type = data.getString(data.getColumnIndex("type"));
					// "t1" and "t2" come from the tag mapping in handleResponse; any other type
					// hides the VIP icon.
					if (TextUtils.equals(type, "t1")) {
						vipIcon.setVisibility(View.VISIBLE);
						vipIcon.setImageResource(R.drawable.icon_vip);
					} else if(TextUtils.equals("t2", type)){
						vipIcon.setVisibility(View.VISIBLE);
						vipIcon.setImageResource(R.drawable.icon_vip_confirm);
					} else {
						vipIcon.setVisibility(View.GONE);
					}
					int drawableId;
					// Staff type 2 gets the consultant placeholder; otherwise sex 1 is male and
					// any other value falls back to female.
					if(staff==2){
						drawableId = R.drawable.default_header_consultant;
					} else {
						drawableId = sex==1?R.drawable.default_header_male:R.drawable.default_header_female;
					}
					personIcon.setImageResource(drawableId);
					personIcon.setOnClickListener(new PersonDetailClickListener(this, authorId));
					nickNameView.setOnClickListener(new PersonDetailClickListenerB(this, authorId));
					if (!TextUtils.isEmpty(headIcon)) {
						if (imageLoader != null) {
							// The avatar is cached under picDir plus the url's file name, so
							// repeated loads can reuse the saved file.
							String savePath = PathConfig.picDir + CommonUtils.getFileName(headIcon);
							imageLoader.loadImage(headIcon, personIcon, defaultSize, defaultSize, savePath, 3);
						}
					}
					// The header exists in two view sets; whichever one is present gets the
					// counts, and both record praiseCount, dislikeCount and likeState for the
					// click handler.
					if (praiseButton != null && dislikeButton != null) {
						dislikeButton.setText(CommonUtils.formatCount(CommonUtils.toInt(dislikeNum)));
						praiseButton.setText(CommonUtils.formatCount(CommonUtils.toInt(likeNum)));
						this.praiseCount = CommonUtils.toInt(likeNum);
						this.dislikeCount = CommonUtils.toInt(dislikeNum);
						this.likeState = CommonUtils.toInt(likeState);
						if (likeLabelView != null) {
							likeLabelView.setTextColor(getResources().getColor(R.color.btn_like_default_color));
						}
						
						// A missing reward count arrives as the text "null", which would not parse
						// as a count, so the existing text is left as is.
						if (!TextUtils.isEmpty(rewardCount) && !TextUtils.equals(rewardCount, "null")) {
							rewardCountView.setText(CommonUtils.formatCount(CommonUtils.toInt(rewardCount)));
						}
					}
					
					if (dislikeCountView != null) {
						dislikeCountView.setText(CommonUtils.formatCount(CommonUtils.toInt(dislikeNum)));
						likeCountView.setText(CommonUtils.formatCount(CommonUtils.toInt(likeNum)));
						this.praiseCount = CommonUtils.toInt(likeNum);
						this.dislikeCount = CommonUtils.toInt(dislikeNum);
						this.likeState = CommonUtils.toInt(likeState);
						
						likeIcon.setOnClickListener(this);
						dislikeIcon.setOnClickListener(this);
						
						// likeState 1 means liked, -1 means disliked and 0 means neither; any
						// other value leaves the icons unchanged.
						if (this.likeState == 0) {
							likeIcon.setImageResource(R.drawable.icon_liked_empty_new);
							dislikeIcon.setImageResource(R.drawable.icon_dislike_empty_new);
						} else if(this.likeState == 1) {
							likeIcon.setImageResource(R.drawable.icon_liked_fill_new);
							dislikeIcon.setImageResource(R.drawable.icon_dislike_empty_new);
						} else if(this.likeState == -1) {
							likeIcon.setImageResource(R.drawable.icon_liked_empty_new);
							dislikeIcon.setImageResource(R.drawable.icon_dislik_fill_new);
						}
					}
				}
			}
		}
	}

	@Override
	protected Loader<Cursor> createCursorLoader(int id,
			Bundle arg1) {
		if (id == 100 + loaderId) {//内容
			return new CursorLoader(activity, Reply.CONTENT_URI, null, "reply_id=? AND reply_type=?", 
					new String[]{tagId, "1"}, null);
		}
		return new CursorLoader(activity, ReplyIds.CONTENT_URI, null, "list_type=? AND " 
				+ "category_type=? ", new String[]{String.valueOf(6), tagId}, "B._ID ASC");
	}

	@Override
	public void onReply(String content, String quoteId, String quoteName) {
		//标记回复评论
		PrefsHelper.putString(ThinApp.instance, "prefs_send_reply", "1");
		inputFragment.prepareReply(content, quoteId, quoteName);
	}

	
	@Override
	public void onCommitReply(String content, String quoteId, String quoteName, String replyId) {
		
	}

	@Override
	public void onCommit(String content, String quoteId, String quoteName) {
		if (CommonUtils.isLoggedIn()) {
			if (isCompetition && !sendable && debaterIndex == -1) {
				ToastUtil.showToast(activity, "您不是辩手，无法进行回复！");
				return;
			}
			if (isCompetition && voteState == -1) {
				ToastUtil.showToast(activity, "您还没有投票，请先投票！");
				return;
			}
			if (activity == null || inputFragment == null) {
				return;
			}
			// The input is cleared before content is validated, so rejected empty text also clears
			// the box.
			inputFragment.clearInput();
			// "{}" counts as empty as well as null or "".
			if (TextUtils.isEmpty(content) || content.equals("{}")) {
				ToastUtil.showToast(activity, "发送内容不能为空");
				return;
			}
			String status = PrefsHelper.getString(ThinApp.instance, "prefs_send_reply", "0");
			String token = UserManager.getToken();
			Map<String, String> addParams = new HashMap<String, String>();
			addParams.put("token", token);
			// The reply goes under the header reply (parent_id tagId) in the topic from
			// category_id.
			addParams.put("topic_id", categoryId);
			addParams.put("parent_id", tagId);
			if (TextUtils.equals(status, "1")) {
				addParams.put("quote_id", quoteId);
				addParams.put("quote_name", quoteName);
			}
			try {
				JSONObject json = new JSONObject();
				json.put("text", content);
				addParams.put("content", json.toString());
			} catch (Exception e) {
			}
			// The flag is reset before the request is sent, so a failed send does not keep the
			// quote for the next reply.
			PrefsHelper.putString(ThinApp.instance, "prefs_send_reply", "0");
			RequestHelper.requestJson(activity, "https://api.example/api/v1/topic/reply_topic.json", addParams, replyCallback, true);
		} else {
			DialogUtils.showConfirmDialog(activity, null, "登录瘦啦，解锁更多精彩功能", "取消", "去登录", new LoginDialogListener(this));
		}
		
	}

	@Override
	protected void onOtherClick(View v) {
		super.onOtherClick(v);
		switch (v.getId()) {
		case R.id.ll_pay:
		case R.id.tv_pay:
			// Copies the ids when the dialog is built, so the listener keeps these values even if
			// a later reload changes the fields.
			final String replyId = this.replyId;
			final String authorId = authorUserId;
			if (CommonUtils.isLoggedIn()) {
				CustomDialog.Builder builder = new CustomDialog.Builder(activity);
				builder.setNegativeButton("取消").setCenter(true).setPositiveButton("确定").setOnClickListener(new RewardClickListener(this, replyId, authorId));
				Dialog dialog = builder.create(R.layout.pay_answer_dialog);
				View layout = builder.getLayout();
				RadioGroup group = (RadioGroup) layout.findViewById(R.id.rb_group);
				TextView tip_tv = (TextView) layout.findViewById(R.id.title_tag2);
				// Shows the stored point balance, or "0" if none is stored.
				tip_tv.setText("(您总共有" + PrefsHelper.getString(activity, "prefs_user_point", "0") + "个打赏分)");
				group.setOnCheckedChangeListener(new PointRadioListener(this));
				dialog.show();
			} else {
				DialogUtils.showConfirmDialog(activity, null, "登录瘦啦，解锁更多精彩功能", "取消", "去登录", new LoginDialogListener(this));
			}
			
			break;
		case R.id.tv_reply://底部回复
			if (CommonUtils.isLoggedIn()) {
				inputFragment.showKeyboard();
			} else {
				DialogUtils.showConfirmDialog(activity, null, "登录瘦啦，解锁更多精彩功能", "取消", "去登录", new LoginDialogListener(this));
			}
			break;
		case R.id.iv_like_new:
		case R.id.iv_dislike_new:
			if (CommonUtils.isLoggedIn()) {
				
				Map<String, String> addParams = new HashMap<String, String>();
				addParams.put("token", UserManager.getToken());
				addParams.put("id", tagId);
				// Tapping an active choice again clears it: like with likeState 1 sends "0",
				// otherwise "1"; dislike with likeState -1 sends "0", otherwise "-1".
				if (v.getId() == R.id.iv_like_new) {
					if (likeState == 1) {
						addParams.put("state", "0");
					} else {
						addParams.put("state", "1");
					}
				} else {
					if (likeState == -1) {
						addParams.put("state", "0");
					} else {
						addParams.put("state", "-1");
					}
					
				}
				RequestHelper.requestJson(activity, "https://api.example/api/v1/topic/like_reply.json", addParams, likeCallback, false);
			} else {
				
				DialogUtils.showConfirmDialog(activity, null, "登录瘦啦，解锁更多精彩功能", "取消", "去登录", new LoginDialogListener(this));
			}
			
			break;
		default:
			break;
		}
	}
	

}
