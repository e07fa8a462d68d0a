/*
 * Binds cursor rows of feed topics into list items. Each item shows the author, a VIP badge, text
 * that can collapse or expand, one image or a grid, and like, reward, share and view counts.
 * bindItemView copies each row's ids and counts into tags on its clickable views. The single
 * onClick dispatcher reads them back to like, reward, share or open an image, each sending a
 * request whose callback updates local state. imageUrls, expandedFlag, currentTopicId and
 * selectedReward are shared by all rows, and the expanded state is kept per topic and user in
 * preferences.
 */
package com.valrara.thin.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.valrara.thin.R;
import com.valrara.thin.ThinApp;
import com.valrara.thin.action.TopicActions;
import com.valrara.thin.action.UserManager;
import com.valrara.thin.activity.GroupDetailActivity;
import com.valrara.thin.activity.ImageActivity;
import com.valrara.thin.activity.PersonDetailNewActivity;
import com.valrara.thin.activity.SplashActivity;
import com.valrara.thin.config.PathConfig;
import com.valrara.thin.config.PrefsHelper;
import com.valrara.thin.model.ShareModel;
import com.valrara.thin.net.RequestHelper;
import com.valrara.thin.net.callback.JsonCallback;
import com.valrara.thin.util.CommonUtils;
import com.valrara.thin.util.ContentSpanUtil;
import com.valrara.thin.util.DialogUtils;
import com.valrara.thin.util.ToastUtil;
import com.valrara.thin.widget.CustomDialog;
import com.valrara.thin.widget.ShareDialogNew;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TopicListAdapter extends BaseItemAdapter implements View.OnClickListener {
	/**
	 * Avatar edge in pixels: twice the head dimension less 10, so a 40 px dimension gives 70.
	 */
	private int headWidth;
	private int imageWidth;
	private int imageHeight;
	/**
	 * Created once, on the first initViewHolder call, at two thirds of the content text size. For
	 * example, 42 px text gives 28.
	 */
	private AbsoluteSizeSpan captionSizeSpan;
	/**
	 * Replaced with a new grid adapter on each bind of a multi-image row.
	 */
	private ImageGridAdapter imageAdapter;

	/**
	 * themeColor colours the topic tag span through TopicTagSpan.updateDrawState.
	 */
	private int themeColor;
	private int disabledColor;
	private ForegroundColorSpan themeColorSpan;
	private ForegroundColorSpan disabledColorSpan;
	private boolean readOnly=false;//只读模式
	// 打赏的选项
	int selectedReward;

	/**
	 * This constructor leaves readOnly false, so likes stay active.
	 */
	public TopicListAdapter(Activity activity, Cursor c) {
		super(activity, c);
		layoutId = R.layout.fragment_topic_grid_layout;
		headWidth = activity.getResources().getDimensionPixelOffset(R.dimen.staff_item_head_width) * 2 - 10;
		imageWidth = activity.getResources().getDimensionPixelOffset(R.dimen.record_image_width);
		imageHeight = activity.getResources().getDimensionPixelOffset(R.dimen.record_image_height);
		// The inherited imageLoader comes from here. If it is null, bindItemView skips all avatar
		// and image loading.
		initLoader(activity, ((ThinApp) activity.getApplicationContext()).getCache());

		Resources res = activity.getResources();
		themeColor = res.getColor(R.color.theme_light_color);
		disabledColor = res.getColor(R.color.preference_title_disabled);
		themeColorSpan = new ForegroundColorSpan(themeColor);
		disabledColorSpan = new ForegroundColorSpan(disabledColor);
	}

	//设置是不是只读模式,只读模式下,点赞不能用
	public TopicListAdapter(Activity activity, Cursor c,boolean readonly) {
		// Same setup as the two-argument constructor, plus the readOnly flag.
		super(activity, c);
		layoutId = R.layout.fragment_topic_grid_layout;
		headWidth = activity.getResources().getDimensionPixelOffset(R.dimen.staff_item_head_width) * 2 - 10;
		imageWidth = activity.getResources().getDimensionPixelOffset(R.dimen.record_image_width);
		imageHeight = activity.getResources().getDimensionPixelOffset(R.dimen.record_image_height);
		initLoader(activity, ((ThinApp) activity.getApplicationContext()).getCache());

		Resources res = activity.getResources();
		themeColor = res.getColor(R.color.theme_light_color);
		disabledColor = res.getColor(R.color.preference_title_disabled);
		themeColorSpan = new ForegroundColorSpan(themeColor);
		disabledColorSpan = new ForegroundColorSpan(disabledColor);
		readOnly=readonly;
	}


	/**
	 * One shared instance. It is package-visible so that ShareActionListener can pass it as the
	 * share-count callback.
	 */
	static JsonCallback emptyCallback = new EmptyCallback();

	/**
	 * Dispatches every row's clicks by view id. Each branch reads the tags bindItemView set on
	 * that view.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_nick_name:
		case R.id.person_icon:
			// 跳转到个人资料
			String userId = (String) view.getTag();
			PersonDetailNewActivity.start(context, userId);
			break;

		case R.id.ll_like:
			// In read-only mode, like taps do nothing.
			if (!readOnly) {
				String id = (String) view.getTag();
				String size = (String) view.getTag(R.id.position);
				// Every bind sets these tags: the default tag holds the topic id, position holds
				// the praise count string, and liked holds an Integer where 1 means liked.
				int likeflag = (Integer) view.getTag(R.id.liked);
				// 如果是登录过来的
				if (CommonUtils.isLoggedIn()) {
					// 如果已经赞过
					if (likeflag == 1) {
						// A logged-in user toggles: a liked topic is unliked, otherwise it is
						// liked.
						TopicActions.unlikeTopic(context, id, size);
					} else {
						TopicActions.likeTopicLocally(context, id, size);
					}
				} else {// 游客过来的
					// 没赞过则赞
					if (!PrefsHelper.getBoolean(context, "like" + id, false)) {
						// A guest can only like, and only once per topic. The "like" plus topic id
						// preference blocks a repeat.
						TopicActions.likeTopicLocally(context, id, size);
					}
				}

			}
			break;

		case R.id.ll_pay:// 点击了打赏
			String log_id = (String) view.getTag(R.id.log_id);

			// log_id carries reward_state, and "1" means this topic was already rewarded. The user
			// gets a toast and no dialog.
			if(TextUtils.equals(log_id, "1")){
				ToastUtil.show(context,"您已打赏过该帖");
				return;
			}

			// 验证登录
			if (TextUtils.isEmpty(UserManager.getToken())) {
				// An empty token means no login. A confirm dialog is offered whose other button
				// starts the login screen in a fresh task, and the reward flow ends here.
				DialogUtils.showConfirmDialog(context, null, "登录瘦啦，解锁更多精彩功能", "取消", "去登录", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == DialogInterface.BUTTON_POSITIVE) {
							dialog.dismiss();
						} else {
							Intent intent = new Intent(context, SplashActivity.class).putExtra("login", true).putExtra("kick", false);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
							context.startActivity(intent);
							dialog.dismiss();
						}
					}
				});
				return;
			}
			// The default tag is the author's user id, position is the topic id, and reply_id
			// holds reward_num, which is sent as view_size.
			String userid = (String) view.getTag();
			String topicId = (String) view.getTag(R.id.position);
			String view_size = (String) view.getTag(R.id.reply_id);
			CustomDialog.Builder builder = new CustomDialog.Builder(context).setNegativeButton("取消").setCenter(true).setPositiveButton("确定")
					.setOnClickListener(new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							if (Dialog.BUTTON_POSITIVE == which) {
								// The default is 10 when no known button is checked. rb_plus5
								// gives 10, rb_plus10 gives 20 and rb_plus15 gives 40.
								int reward = 10;
								if (R.id.rb_plus5 == (selectedReward))
									reward = 10;
								else if (R.id.rb_plus10 == (selectedReward))
									reward = 20;
								else if (R.id.rb_plus15 == (selectedReward))
									reward = 40;
								// The balance is the point count the client keeps in preferences.
								// The server is not asked.
								String point = PrefsHelper.getString(context, "prefs_user_point", "0"); // 用户当前的分数
																										 // (客户端记录的)
								int total_score = CommonUtils.toInt(point); // 用户拥有的总的打赏分
								// For example, 30 points with rb_plus10 leaves 10, so a request
								// with coin 20 is sent. With 15 points the check fails.
								if (total_score - reward >= 0) { // 如果打赏分拥有的大于打赏的分
									// 发起打赏的请求
									Map<String, String> params = new HashMap<String, String>();
									params.put("token", UserManager.getToken());
									params.put("target_id", topicId);
									params.put("view_size", view_size);
									params.put("target_user_id", userid);
									params.put("coin", String.valueOf(reward));
									RequestHelper.requestJson(context, "https://api.example/api/v1/topic/reward_topic.json", params, rewardCallback, false);
								} else {
									ToastUtil.show(context, "打赏分不足");
									// Clears the choice, so the next dialog starts from the
									// default reward unless a button is checked again.
									selectedReward = 0;
								}
							}
						}
					});
			// create must run before getLayout, because the radio group and balance label are
			// looked up in the inflated dialog layout.
			Dialog alertDialog = builder.create(R.layout.pay_answer_dialog);
			View mLayout = builder.getLayout();
			RadioGroup radioGroup = (RadioGroup) mLayout.findViewById(R.id.rb_group);
			TextView tv = (TextView) mLayout.findViewById(R.id.title_tag2);
			tv.setText("(您总共有" + PrefsHelper.getString(context, "prefs_user_point", "0") + "个打赏分)");
			// The checked id goes into the adapter-wide selectedReward, which the positive button
			// reads. A choice made in an earlier dialog carries over.
			radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					selectedReward = checkedId;
				}
			});
			alertDialog.show();
			break;
		case R.id.tv_share_tag:
			String topic_id = (String) view.getTag(R.id.share_id);
			String topic_image = (String) view.getTag(R.id.share_image);
			String topic_title = (String) view.getTag(R.id.share_title);
			String size = (String) view.getTag(R.id.share_number);
			// The share_number tag holds the share_count string from the cursor, parsed back to an
			// int here.
			int sharesize = CommonUtils.toInt(size);
			showShareDialog(topic_id, topic_image, topic_title, "", sharesize);
			break;
		case R.id.iv_single:
			String url = (String) view.getTag();
			String topic_Id = (String) view.getTag(R.id.share_id);
			String view_Size = (String) view.getTag(R.id.share_number);
			context.startActivity(new Intent(context, ImageActivity.class).putExtra("url", url));
			// The image view's share_number tag holds view_size here, so a single-image tap also
			// reports a view.
			addTopicView(topic_Id, view_Size);
			break;
		}
	}

	/**
	 * Skips rows without a topic id. view_size is the current count, and AddViewCallback writes
	 * that value plus one locally.
	 */
	private void addTopicView(String topic_id, String view_size) {
		if (!TextUtils.isEmpty(topic_id)) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("topic_id", topic_id);
			params.put("view_size", view_size);
			RequestHelper.requestJson(context, "http://api.example/api/v1/topic/add_topic_view.json", params, addViewCallback, false);
		}
	}

	/**
	 * One callback per adapter, holding this adapter.
	 */
	JsonCallback addViewCallback = new AddViewCallback(this);


	/**
	 * Set during each bind and used only to build the preference key for the expanded state.
	 */
	private String currentTopicId;

	/**
	 * Fills a row from the cursor. A null cursor leaves it unchanged. Listeners for the show-all
	 * and close views are replaced on every bind, so they always act on the current row's topic.
	 */
	@Override
	protected void bindItemView(View view, Context viewContext, Cursor cursor) {
		if (cursor == null)
			return;
		ViewHolder holder = (ViewHolder) view.getTag();
		String nickName = cursor.getString(cursor.getColumnIndex("nick_name"));
		String userid = cursor.getString(cursor.getColumnIndex("user_id"));
		if (TextUtils.isEmpty(nickName)) {// 如果为空显示真实姓名
			nickName = cursor.getString(cursor.getColumnIndex("name"));
		}
		// 设置昵称
		holder.nickNameView.setText(nickName);

		int sex = cursor.getInt(cursor.getColumnIndex("sex"));
		String vip = cursor.getString(cursor.getColumnIndex("type")); 

		// "t1" shows the VIP icon, "t2" the confirmed VIP icon, and any other type hides the
		// badge.
		if(TextUtils.equals("t1", vip)){//v
			holder.vipIcon.setVisibility(View.VISIBLE);
			holder.vipIcon.setImageResource(R.drawable.icon_vip);
		}else if(TextUtils.equals("t2", vip)){//黄色v
			holder.vipIcon.setVisibility(View.VISIBLE);
			holder.vipIcon.setImageResource(R.drawable.icon_vip_confirm);
		}else {//隐藏掉
			holder.vipIcon.setVisibility(View.GONE);
		}
		// The default avatar is set before any load, so a recycled row doesn't briefly show
		// another author's picture.
		int defaultIconId = sex == 1 ? R.drawable.default_header_male : R.drawable.default_header_female;
		holder.avatarView.setImageResource(defaultIconId);
		String url = "";
		if (imageLoader != null) {
			String headIcon = cursor.getString(cursor.getColumnIndex("head_icon"));
			if (!TextUtils.isEmpty(headIcon) && !headIcon.equals("null")) {
				String key = CommonUtils.getFileName(headIcon);
				String headPath = PathConfig.picDir + key;
				imageLoader.loadImage(headIcon, holder.avatarView, headWidth, headWidth, headPath, defaultIconId, 3);
			}
			String images = cursor.getString(cursor.getColumnIndex("images"));
			// Both image areas are hidden first. Only the branch below that matches the row makes
			// one visible again.
			holder.singleImage.setVisibility(View.GONE);
			holder.gridView.setVisibility(View.GONE);
			if (images != null) {
				// URLs are ";"-separated. "a;b;c" gives three and uses the grid, while "a" gives
				// one and uses the single image view.
				final String imageList[] = images.split(";");
				if (imageList.length > 0) {
					if (imageList.length > 1) {// 九宫格
						// A fresh list is made per bind. ImageGridAdapter's constructor captures
						// imageUrls, so the list must be filled before the adapter is built.
						imageUrls = new ArrayList<String>();
						for (String img : imageList) {
							imageUrls.add(imageUrls.size(), img);// 将图片一个个的添加到集合里
							// The first URL is remembered as the share image.
							if (imageUrls.size() == 1) {
								url = img;// 只取第一张图片 当做分享的图片
							}
						}
						imageAdapter = new ImageGridAdapter(cursor.getString(cursor.getColumnIndex("topic_id")), cursor.getString(cursor
								.getColumnIndex("view_size")));
						holder.gridView.setAdapter(imageAdapter);
						holder.singleImage.setVisibility(View.GONE);
						holder.gridView.setVisibility(View.VISIBLE);
					} else {// 只有一张图片
						holder.singleImage.setVisibility(View.VISIBLE);
						holder.gridView.setVisibility(View.GONE);
						for (String img : imageList) {
							url = img;
							String key = CommonUtils.getFileName(img);
							String headPath = PathConfig.picDir + key;
							imageLoader.loadImage(img, holder.singleImage, imageWidth, imageHeight, headPath, R.drawable.default_rectangle, 0);
							// These tags give the iv_single click its URL, topic id and view_size.
							holder.singleImage.setTag(img);
							holder.singleImage.setTag(R.id.share_id, cursor.getString(cursor.getColumnIndex("topic_id")));
							holder.singleImage.setTag(R.id.share_number, cursor.getString(cursor.getColumnIndex("view_size")));
						}
					}
				}
			}
		}

		// 设置时间
		long time = cursor.getLong(cursor.getColumnIndex("create_time"));
		holder.timeView.setText(CommonUtils.getTimeAgo(time));

		// 设置总的点赞数
		holder.likeCountView.setText(CommonUtils.formatCount(CommonUtils.toInt(cursor.getString(cursor.getColumnIndex("praise_size")))));

		// 设置总的浏览数
		holder.replyCountView.setText(CommonUtils.formatCount(CommonUtils.toInt(cursor.getString(cursor.getColumnIndex("view_size")))));

		// 设置点赞的图标是登录前和登录后
		int liked = cursor.getInt(cursor.getColumnIndex("liked"));
		String general_topic_id = cursor.getString(cursor.getColumnIndex("topic_id"));
		boolean prefsLike = PrefsHelper.getBoolean(context, "like" + general_topic_id, false);
		boolean flag = CommonUtils.isLoggedIn();

		if (flag) { // 登录过
			if (liked == 1) {
				holder.likeIcon.setImageResource(R.drawable.icon_supported2); // 说明已经点过赞
			} else {
				holder.likeIcon.setImageResource(R.drawable.icon_support2); // 说明没有点过赞
			}
		} else { // 没登录过
			if (prefsLike) { // 本地记录赞过
				holder.likeIcon.setImageResource(R.drawable.icon_supported2); // 点过赞
			} else {
				holder.likeIcon.setImageResource(R.drawable.icon_support2); // 未点过赞
			}
		}
		// 设置标题内容
		String content = cursor.getString(cursor.getColumnIndex("content"));
		String other = cursor.getString(cursor.getColumnIndex("other"));
		SpannableString contentSpan=null;
		contentSpan =this.buildContent(content, other);
		// The same span goes to both the full and the short text views.
		holder.contentView.setText(contentSpan);
		holder.shortContentView.setText(contentSpan);
		// TopicTagSpan reads this tag, the row's other value, as the group id to open.
		holder.contentView.setTag(other);
		// 设置topic_id
		holder.likeLayout.setTag(general_topic_id);

		String shareCount = cursor.getString(cursor.getColumnIndex("share_count"));
		// 设置分享数量
		holder.shareCountView.setText(CommonUtils.formatCount(CommonUtils.toInt(shareCount)));
		// 设置右下角的转发标签
		holder.shareTagView.setTag(R.id.share_id, general_topic_id);
		// Stored as the raw string, and parsed to an int when the share tag is clicked.
		holder.shareTagView.setTag(R.id.share_number, shareCount);
		holder.shareTagView.setTag(R.id.share_image, url);
		holder.shareTagView.setTag(R.id.share_title, content);

		// 设置“查看全文”的topic_id
		holder.mainLayout.setTag(R.id.liked, general_topic_id);

		// 设置赞
		content = cursor.getString(cursor.getColumnIndex("praise_size"));
		holder.likeLayout.setTag(R.id.position, content);
		holder.likeLayout.setTag(R.id.liked, cursor.getInt(cursor.getColumnIndex("liked")));

		// reward_state drives both the pay icon and the repeat-reward check in onClick, where "1"
		// means already rewarded.
		String coinlog = cursor.getString(cursor.getColumnIndex("reward_state"));
		// 设置打赏
		holder.payLayout.setTag(cursor.getString(cursor.getColumnIndex("user_id")));// 打赏的user_id
		holder.payLayout.setTag(R.id.position, cursor.getString(cursor.getColumnIndex("topic_id")));// 打赏的topic_id
		holder.payLayout.setTag(R.id.reply_id, cursor.getString(cursor.getColumnIndex("reward_num"))); // 打赏的view_size
		holder.payLayout.setTag(R.id.log_id,coinlog);//打赏状态,主要用于判断是否能再次打赏

		// 评论
		holder.replyLayout.setTag(R.id.reply_id, cursor.getString(cursor.getColumnIndex("topic_id"))); // 评论的topic_id
		// 设置头像的userid
		holder.avatarView.setTag(userid);
		// 设置名字的userid
		holder.nickNameView.setTag(userid);

		// 设置打赏数
		content = cursor.getString(cursor.getColumnIndex("reward_num"));
		holder.payCountView.setText(CommonUtils.formatCount(CommonUtils.toInt(content)));

		// 如果打赏过了 则显示已打赏的图标
		holder.payIcon.setImageResource(TextUtils.equals(coinlog, "1")?R.drawable.icon_payed:R.drawable.icon_pay);

		// 以上设置完 适配器刷新的时候 内容显示不全....
		// 当数据绑定完毕的时候
		currentTopicId = general_topic_id;
		// The key joins topic id and user id, so each user's expanded choice is kept per topic.
		boolean topic_state = PrefsHelper.getBoolean(context, "prefs_expert_state" + currentTopicId + UserManager.getUserId(), false);

		if (topic_state) {
			holder.textOpenLayout.setVisibility(View.VISIBLE);
			holder.textCloseLayout.setVisibility(View.GONE);
		} else {
			holder.textOpenLayout.setVisibility(View.GONE);
			holder.textCloseLayout.setVisibility(View.VISIBLE);
		}

		// The text layout exists only after a layout pass, so the line check is posted. With more
		// than four lines, the last line's ellipsis count tells whether text was cut. For example,
		// with 6 lines, index 5 is checked. expandedFlag is shared by all rows and is cleared by
		// the first posted check that reaches that branch.
		holder.contentView.post(new Runnable() {
			public void run() {
				Layout l = holder.contentView.getLayout();
				if (l != null) {
					int lines = l.getLineCount();
					if (lines > 4) {
						lines--;
						// 如果超过五行了
						if (l.getEllipsisCount(lines) > 0) {
							// 这里代表超过了五行
							// 如果未展开 则展示全部文案
							if (!expandedFlag) {
								holder.showAllView.setVisibility(View.VISIBLE);
							}
							expandedFlag = false;
						} else {
							if (!expandedFlag) {
								holder.showAllView.setVisibility(View.GONE);
							}
							expandedFlag = false;
						}
					} else {
						// Four lines or fewer fit without cutting, so neither show-all nor close
						// is needed.
						holder.showAllView.setVisibility(View.GONE);
						holder.closeView.setVisibility(View.GONE);
					}
				}
			}
		});
		// 显示全部
		holder.showAllView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				holder.textOpenLayout.setVisibility(View.VISIBLE);
				holder.textCloseLayout.setVisibility(View.GONE);
				// Remembers the expanded state so that later binds of this topic open expanded.
				PrefsHelper.putBoolean(context, "prefs_expert_state" + general_topic_id + UserManager.getUserId(), true);
				expandedFlag = true;
				holder.showAllView.setVisibility(View.VISIBLE);
			}
		});
		holder.closeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				expandedFlag = false;
				holder.textCloseLayout.setVisibility(View.VISIBLE);
				holder.textOpenLayout.setVisibility(View.GONE);
				// Stores the collapsed state for this topic and user.
				PrefsHelper.putBoolean(context, "prefs_expert_state" + general_topic_id + UserManager.getUserId(), false);
			}
		});
	}

	@Override
	protected void initViewHolder(View view) {
		ViewHolder holder = new ViewHolder();
		holder.avatarView = (ImageView) view.findViewById(R.id.person_icon);
		holder.vipIcon = (ImageView) view.findViewById(R.id.icon_vip);
		holder.likeIcon = (ImageView) view.findViewById(R.id.iv_like);
		holder.singleImage=(ImageView) view.findViewById(R.id.iv_single);
		holder.payIcon=(ImageView)view.findViewById(R.id.iv_pay);
		holder.nickNameView = (TextView) view.findViewById(R.id.tv_nick_name);
		holder.shareCountView = (TextView) view.findViewById(R.id.tv_share);//转发
		holder.timeView = (TextView) view.findViewById(R.id.tv_time);

		holder.showAllView = (TextView) view.findViewById(R.id.tv_show_all);
		holder.contentView = (TextView) view.findViewById(R.id.tv_content);
		holder.closeView = (TextView) view.findViewById(R.id.tv_close);
		holder.shortContentView = (TextView)view.findViewById(R.id.tv_content1);

		holder.payCountView = (TextView)view.findViewById(R.id.tv_pay_number);
		holder.shareTagView = (TextView) view.findViewById(R.id.tv_share_tag);
		holder.likeCountView = (TextView)view.findViewById(R.id.tv_like);
		holder.replyCountView=(TextView)view.findViewById(R.id.tv_reply);

		holder.payLayout=(LinearLayout)view.findViewById(R.id.ll_pay);
		holder.shareLayout=(LinearLayout)view.findViewById(R.id.ll_share);
		holder.likeLayout=(LinearLayout)view.findViewById(R.id.ll_like);
		holder.replyLayout=(LinearLayout)view.findViewById(R.id.ll_reply);
		holder.mainLayout=(LinearLayout)view.findViewById(R.id.ll_main);
		holder.textOpenLayout=(LinearLayout)view.findViewById(R.id.ll_text_open);
		holder.textCloseLayout=(LinearLayout)view.findViewById(R.id.ll_text_close);

		view.setTag(holder);
		holder.closeView.setOnClickListener(this);
		holder.showAllView.setOnClickListener(this);
		holder.likeLayout.setOnClickListener(this);
		holder.replyLayout.setOnClickListener(this);
		holder.payLayout.setOnClickListener(this);
		holder.shareTagView.setOnClickListener(this);
		holder.mainLayout.setOnClickListener(this);
		holder.avatarView.setOnClickListener(this);
		holder.nickNameView.setOnClickListener(this);
		if (captionSizeSpan == null)
			captionSizeSpan = new AbsoluteSizeSpan((int) (holder.contentView.getTextSize() * 2 / 3));
		holder.gridView=(GridView)view.findViewById(R.id.gridView);
		holder.singleImage.setOnClickListener(this);
	}

	private static class ViewHolder {
		ImageView avatarView;
		ImageView likeIcon;//赞的图标
		ImageView singleImage;//只是一张图的
		ImageView vipIcon;//v名人
		ImageView payIcon;//打赏的图标
		TextView nickNameView;
		TextView timeView;
		TextView payCountView;
		TextView shareTagView;

		TextView contentView;//全部高度
		TextView shortContentView;//限制了五行高的
		TextView showAllView;//展示更多
		TextView closeView;

		TextView likeCountView;
		TextView replyCountView;//评论
		TextView shareCountView;//转发

		LinearLayout payLayout;
		LinearLayout shareLayout;
		LinearLayout likeLayout;
		LinearLayout replyLayout;
		LinearLayout mainLayout;
		LinearLayout textOpenLayout;
		LinearLayout textCloseLayout;

		GridView gridView;//九宫格布局
	}

	/**
	 * Backs the image grid of one row, showing the URLs collected in imageUrls at construction
	 * time.
	 */
	private class ImageGridAdapter extends BaseAdapter {
		private ArrayList<String> images;
		private String topicId;
		private String viewSize;

		private LayoutInflater inflater;

		@Override
		public int getCount() {
			// Shows at most six cells. For example, nine images give six cells, though a tap still
			// passes all nine to ImageActivity.
			return images.size() < 6 ? images.size() : 6;
		}

		@Override
		public Object getItem(int position) {
			return images.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public ImageGridAdapter(String topic_id, String view_size) {
			this.topicId = topic_id;
			this.viewSize = view_size;
			// Takes whatever list imageUrls holds at this moment, which bindItemView has just
			// filled.
			this.images = imageUrls;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			convertView = inflater.inflate(R.layout.topic_item_grid_item, null);
			ImageView imageView = (ImageView) convertView.findViewById(R.id.iv_image);
			final String url = images.get(position);
			// Skips empty URLs and the literal "null" string.
			if (imageLoader != null && !TextUtils.isEmpty(url) && !url.equals("null")) {
				imageLoader.loadCachedImage(url, imageView, url);
			}
			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 加浏览数
					addTopicView(topicId, viewSize);
					context.startActivity(new Intent(context, ImageActivity.class).putExtra("url",url).putExtra("urlArray", images));

				}
			});
			return convertView;
		}
	}

	/**
	 * Makes the text from the first to the last '#' clickable. This applies when other is
	 * non-empty, or when the content holds the fixed hashtag. For example, "#abc# hi" has its
	 * first '#' at 0 and its last at 4, so the span covers 0 to 5, which is "#abc#". A single '#'
	 * falls back to ContentSpanUtil.
	 */
	private SpannableString buildContent(String content, String other) {
		SpannableString spanString;
		if (!TextUtils.isEmpty(other) && content.contains("#")) {
			int indexStart = content.indexOf("#");
			int indexEnd = content.lastIndexOf("#");
			if (indexStart != indexEnd) {
				spanString = new SpannableString(content);
				ClickableSpan span = new TopicTagSpan(content);
				spanString.setSpan(span, indexStart, indexEnd + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else {
				spanString = ContentSpanUtil.getSpannable(context, content);
			}
		} else if (content.contains("#示例万人减肥PK大赛#")) {
			int indexStart = content.indexOf("#");
			int indexEnd = content.lastIndexOf("#");
			if (indexStart != indexEnd) {
				spanString = new SpannableString(content);
				ClickableSpan span = new TopicTagSpan(content);
				spanString.setSpan(span, indexStart, indexEnd + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else {
				spanString = ContentSpanUtil.getSpannable(context, content);
			}
		} else {
			spanString = ContentSpanUtil.getSpannable(context, content);
		}
		return spanString;
	}

	/**
	 * Scratch list shared by all rows, rebuilt on each multi-image bind.
	 */
	private ArrayList<String> imageUrls;
	/**
	 * Set by a show-all tap. The next posted line check reads it and clears it.
	 */
	private boolean expandedFlag = false;

	/**
	 * Turns a touch into a text offset and fires any ClickableSpan there. The click fires on
	 * ACTION_UP. ACTION_DOWN over a span is also consumed so that the matching UP reaches this
	 * listener.
	 */
	@SuppressLint("ClickableViewAccessibility")
	private View.OnTouchListener contentTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			TextView widget = (TextView) v;
			CharSequence text = widget.getText();
			Spannable buffer = Spannable.Factory.getInstance().newSpannable(text);
			int action = (event.getAction());

			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
				float x = event.getX();
				float y = event.getY();

				// Removing the padding and adding the scroll converts view coordinates into
				// coordinates within the text layout.
				x -= widget.getTotalPaddingLeft();
				y -= widget.getTotalPaddingTop();

				x += widget.getScrollX();
				y += widget.getScrollY();

				Layout layout = widget.getLayout();
				int line = layout.getLineForVertical((int) y);
				int off = layout.getOffsetForHorizontal(line, x);
				ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);
				if (link.length != 0) {
					if (action == MotionEvent.ACTION_UP) {
						link[0].onClick(widget);
					}
					return true;
				} else {
					return false;
				}
			}
			return false;
		}
	};

	/**
	 * Builds the share content from the topic id, first image and text. The page link is made from
	 * the topic id, and ShareActionListener reports a completed share with the count sum.
	 */
	private void showShareDialog(String id, String img, String title, String desc, int sum) {
		ShareDialogNew dialog = new ShareDialogNew(context, new ShareDialogNew.OnClickListener() {

			@Override
			public void onClick(int position) {
			}
		});
		dialog.setPlatformActionListener(new ShareActionListener(this, id, sum));
		ShareModel model = new ShareModel();
		model.setImageUrl(img);
		model.setText("");
		model.setTitle(title);
		model.setUrl("http://api.example/api/v1/topic/page/" + id);
		dialog.initShareParams(model);
		dialog.show();
	}

	// 打赏的回调
	JsonCallback rewardCallback = new RewardTipResponseHandler(this);

	/**
	 * Clickable topic tag. tag stores the content, but the click opens the group whose id is the
	 * widget's own tag.
	 */
	private class TopicTagSpan extends ClickableSpan {
		String tag;

		public TopicTagSpan(String tag) {
			this.tag = tag;
		}

		@Override
		public void onClick(View widget) {
			// Guests get the login prompt instead of the group page. An empty tag opens nothing.
			if (CommonUtils.isLoggedIn()) {
				String tagId = (String) widget.getTag();
				if (!TextUtils.isEmpty(tagId)) {
					context.startActivity(new Intent(context, GroupDetailActivity.class).putExtra("groupID", tagId));
				}
			} else {
				// 登录提示
				DialogUtils.showConfirmDialog(context, null, "登录瘦啦，解锁更多精彩功能", "取消", "去登录", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == DialogInterface.BUTTON_POSITIVE) {
							dialog.dismiss();
						} else {
							Intent intent = new Intent(context, SplashActivity.class).putExtra("login", true).putExtra("kick", false);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
							context.startActivity(intent);
							dialog.dismiss();
						}
					}
				});
			}
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(themeColor);
			ds.setUnderlineText(false);
		}
	}

}
