/*
 * Binds a cursor of shared topics into list rows: content text, date, counts, and either one image
 * or a grid of up to nine. bindItemView stores each row's ids and counts as tags on its clickable
 * views. onClick reads those tags back to open the image, like or unlike the topic, or open the
 * reward dialog. Opening the single image also sends a view-count request answered through
 * viewSizeListener, and the reward dialog's checked radio id is kept in the position field.
 */
package com.valrara.thin.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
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
import com.valrara.thin.activity.ImageActivity;
import com.valrara.thin.activity.ReplyActivity;
import com.valrara.thin.config.PathConfig;
import com.valrara.thin.config.PrefsHelper;
import com.valrara.thin.net.RequestHelper;
import com.valrara.thin.net.callback.JsonCallback;
import com.valrara.thin.util.CommonUtils;
import com.valrara.thin.util.ContentSpanUtil;
import com.valrara.thin.util.DialogUtils;
import com.valrara.thin.widget.CustomDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ShareDetailAdapter extends BaseItemAdapter implements View.OnClickListener {

	/**
	 * Topic id and view count of the last row bound with an image grid; both are rewritten in
	 * bindItemView.
	 */
	String lastTopicId = "-1";
	String lastViewSize = "-1";
	/**
	 * Checked radio button id from the reward dialog, written by RadioCheckedListener.
	 */
	int position;
	
	/**
	 * Callback passed to the view-count request in recordTopicView.
	 */
	JsonCallback viewSizeListener = new AddViewCallback(this);
	
	JsonCallback rewardListener = new RewardResponseListener(this);
	
	/**
	 * Row views are looked up once in initViewHolder and reached later through the row's tag.
	 */
	private static class ViewHolder {
		TextView content;
		TextView likeNum;
		TextView viewNum;
		TextView replyNum;
		TextView time;
		ImageView imageSingle;
		GridView imageGrid;
		LinearLayout likeLayout;
		LinearLayout payLayout;
	}
	
	/**
	 * Single-image size: full screen width at a 5:2 ratio, so a width of 1080 gives a height of
	 * 432.
	 */
	private int imageWidth;
	private int imageHeight;
	
	/**
	 * Every call reads the urls list that bindItemView gives this grid adapter for its own row.
	 */
	class ImageUrlsHolder extends BaseAdapter {
		/**
		 * Set right after construction in bindItemView, and it must be set before the grid asks
		 * for items.
		 */
		ArrayList<String> urls;
		final ShareDetailAdapter adapter = ShareDetailAdapter.this;
		private LayoutInflater inflater = LayoutInflater.from(context); 
		@Override
		public int getCount() {
			// the grid shows at most nine images
			return urls.size()<9?urls.size():9; 
		}

		@Override
		public Object getItem(int position) {
			return urls.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Inflates a fresh item on each call, loads the url unless it is empty or the literal
		 * "null", and opens it on click through ImageOpenListener.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = inflater.inflate(R.layout.share_detail_grid_item, null);
			 
			ImageView imageView = (ImageView) view.findViewById(R.id.iv_image);
			String imageUrl = urls.get(position);
			if (imageLoader != null && !TextUtils.isEmpty(imageUrl) && !imageUrl.equals("null")) {
				imageLoader.load(imageUrl, imageView, imageUrl);
			}
			imageView.setOnClickListener(new ImageOpenListener(this, imageUrl));
			return view;
		}
		
	}
	/**
	 * A new grid adapter and url list are built for each multi-image row, so each grid keeps its
	 * own list.
	 */
	private ImageUrlsHolder imageUrlsAdapter;
	private ArrayList<String> imageUrls;
	

	/**
	 * The context must be an Activity whose application is ThinApp, because the image loader is
	 * built from that app's cache.
	 */
	public ShareDetailAdapter(Activity context, Cursor c) {
		super(context, c);
		layoutId = R.layout.fragment_information_share_detail_item_layout;
		initLoader(context, ((ThinApp) context.getApplicationContext()).getCache());
		imageWidth = PathConfig.screenWidth;
		imageHeight = imageWidth*2/5;
	}

	/**
	 * Listeners are attached once per created row; per-row data reaches them only through the tags
	 * set in bindItemView.
	 */
	@Override
	protected void initViewHolder(View view) {
		ViewHolder holder = new ViewHolder();
		holder.content = (TextView) view.findViewById(R.id.tv_content);
		holder.likeNum = (TextView) view.findViewById(R.id.tv_like_num);
		holder.viewNum = (TextView) view.findViewById(R.id.tv_view_num);
		holder.replyNum = (TextView) view.findViewById(R.id.tv_reply_num);
		holder.time = (TextView) view.findViewById(R.id.tv_time);
		holder.imageSingle = (ImageView) view.findViewById(R.id.topic_image_single);
		holder.imageGrid = (GridView) view.findViewById(R.id.gridView);
		holder.likeLayout = (LinearLayout) view.findViewById(R.id.ll_like);
		holder.payLayout = (LinearLayout) view.findViewById(R.id.ll_pay);
		// Only these three views get this adapter as their click listener here.
		holder.imageSingle.setOnClickListener(this);
		holder.likeLayout.setOnClickListener(this);
		holder.payLayout.setOnClickListener(this);
		view.setTag(holder);
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.topic_image_single) {
			try {
				// The try covers the tag casts and the activity start; a failure is only printed.
				String imageUrl = (String) view.getTag(R.id.image_url);
				String topicId = (String) view.getTag(R.id.topic_id);
				String viewSize = (String) view.getTag(R.id.view_size);
				if (!TextUtils.isEmpty(imageUrl)) {
					context.startActivity(new Intent(context, ImageActivity.class).putExtra("url", imageUrl));
					// A view is counted only after the image screen has been started.
					recordTopicView(topicId, viewSize);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		} else if (view.getId() == R.id.ll_like) {
			
			// Defaults used if a tag is absent or of another type: not liked, no count, and an
			// empty topic id.
			int isLiked = 0;
			String praiseNumber = "";
			String topicId = "";
			try {
				isLiked = (Integer) view.getTag();
				praiseNumber = (String) view.getTag(R.id.praise_number);
				topicId = (String) view.getTag(R.id.topic_id);
			} catch (Exception e) {
				// missing tags keep their defaults
			}
			
			// An empty count becomes "0" before it is passed to the like actions.
			if (TextUtils.isEmpty(praiseNumber)) {
				praiseNumber = "0";
			}
			// Logged-in users toggle between like and unlike. Guests can only like, and only while
			// the pref "like" + topicId is false.
			if (CommonUtils.isLoggedIn()) {
				if (isLiked == 0) {
					TopicActions.likeTopicLocally(context, topicId, praiseNumber);
				} else {
					TopicActions.unlikeTopic(context, topicId, praiseNumber);
				}
			} else {
				String key = "like" + topicId;
				boolean like = PrefsHelper.getBoolean(context, key, false);
				if (!like) {
					TopicActions.likeTopicLocally(context, topicId, praiseNumber);
				}
			}
			
			
		} else if (view.getId() == R.id.ll_reply) {
			String topicId = (String) view.getTag();
			context.startActivity(new Intent(context, ReplyActivity.class).putExtra("topic_id", topicId));
		} else if (view.getId() == R.id.ll_pay) {
			String topicUserId = (String) view.getTag(R.id.topic_user_id);
			String viewSize = (String) view.getTag(R.id.view_size);
			String topicId = (String) view.getTag(R.id.topic_id);
			
			// Guests get a login prompt instead of the reward dialog.
			if (CommonUtils.isLoggedIn()) {
				
				// The dialog's buttons go to RewardClickListener with this row's topic id, owner
				// id and view count.
				CustomDialog.Builder builder = new CustomDialog.Builder(context)
						.setNegativeButton("取消")
						.setCenter(true)
						.setPositiveButton("确定")
						.setOnClickListener(new RewardClickListener(this, topicId, topicUserId, viewSize));
				final Dialog alertDialog = builder.create(R.layout.pay_answer_dialog);
				View layout = builder.getLayout();
				RadioGroup rbGroup = (RadioGroup)layout.findViewById(R.id.rb_group);
				TextView title = (TextView)layout.findViewById(R.id.title_tag2);
				// Shows the stored reward points, or 0 when none are saved.
				String point = PrefsHelper.getString(context, "prefs_user_point", "0");
				title.setText("(您总共有" + point + "个打赏分)");
				rbGroup.setOnCheckedChangeListener(new RadioCheckedListener(this));
				alertDialog.show();
				
			} else {
				DialogUtils.showConfirmDialog(context, null, "登录瘦啦，解锁更多精彩功能", "取消", "去登录", new LoginDialogClickListener(this));
			}
			
		}
	}
	
	/**
	 * Re-tags the views on every bind, because a recycled row still carries the previous topic's
	 * tags.
	 */
	@Override
	protected void bindItemView(View view, Context context, Cursor cursor) {
		
		if (cursor != null) {
			ViewHolder holder = (ViewHolder) view.getTag();
			String content = cursor.getString(cursor.getColumnIndex("content"));
			holder.content.setText(ContentSpanUtil.buildContentSpan(context, content));
			
			long updateTime = cursor.getLong(cursor.getColumnIndex("update_time"));
			String timeStr = CommonUtils.formatDate(updateTime, "yyyy年MM月dd日");
			holder.time.setText(timeStr);
			
			String topicId = cursor.getString(cursor.getColumnIndex("topic_id"));
			String viewSize = cursor.getString(cursor.getColumnIndex("view_size"));
			
			if (imageLoader != null) {
				// image urls are stored as one "::"-separated string
				String images = cursor.getString(cursor.getColumnIndex("images"));
				if (!TextUtils.isEmpty(images) && !images.equals("null")) {
					
					// A string without "::" shows no image at all. With "::", two or more parts
					// show the grid and one part shows the single image. Because split drops
					// trailing empty parts, "a::b" gives two urls while "a::" gives only "a".
					if(images.contains("::")) {
						String[] array = images.split("::");
						if (array.length > 1) {
							
							imageUrls = new ArrayList<String>();
							for (String string : array) {
								// Adding at size() appends, which keeps the stored order.
								imageUrls.add(imageUrls.size(), string);
							}
							lastTopicId = topicId;
							lastViewSize = viewSize;
							imageUrlsAdapter = new ImageUrlsHolder();
							imageUrlsAdapter.urls = imageUrls;
							holder.imageGrid.setAdapter(imageUrlsAdapter);
							holder.imageGrid.setVisibility(View.VISIBLE);
							holder.imageSingle.setVisibility(View.GONE);
						} else {
							// The single image is cached at picDir plus the url's file name. It is
							// tagged so onClick can open it and count the view.
							String imageUrl = array[0];
							String imageName = CommonUtils.getFileName(imageUrl);
							String imagePath = PathConfig.picDir + imageName;
							imageLoader.load(imageUrl, holder.imageSingle, imageWidth, imageHeight,
									imagePath,R.drawable.default_rectangle,0);
							holder.imageSingle.setVisibility(View.VISIBLE);
							holder.imageGrid.setVisibility(View.GONE);
							holder.imageSingle.setTag(R.id.image_url, imageUrl);
							holder.imageSingle.setTag(R.id.topic_id, topicId);
							holder.imageSingle.setTag(R.id.view_size, viewSize);
						}
						
					} else {
						holder.imageSingle.setVisibility(View.GONE);
						holder.imageGrid.setVisibility(View.GONE);
					}
				} else {
					holder.imageSingle.setVisibility(View.GONE);
					holder.imageGrid.setVisibility(View.GONE);
				}
			}
			
			String userId = cursor.getString(cursor.getColumnIndex("user_id"));
			String likeNum = cursor.getString(cursor.getColumnIndex("praise_size"));
			String replyNum = cursor.getString(cursor.getColumnIndex("reply_size"));
			
			// Counts are parsed with CommonUtils.toInt, then formatted for display.
			holder.likeNum.setText(CommonUtils.formatCount(CommonUtils.toInt(likeNum)));
			holder.replyNum.setText(CommonUtils.formatCount(CommonUtils.toInt(replyNum)));
			holder.viewNum.setText(CommonUtils.formatCount(CommonUtils.toInt(viewSize)));
			
			int liked = cursor.getInt(cursor.getColumnIndex("liked"));
			// The plain tag holds the liked flag that onClick casts to Integer; the keyed tags
			// carry the count and ids for the like and reward handlers.
			holder.likeLayout.setTag(liked);
			holder.likeLayout.setTag(R.id.praise_number, likeNum);
			holder.likeLayout.setTag(R.id.topic_id, topicId);
			holder.payLayout.setTag(R.id.topic_user_id, userId);
			holder.payLayout.setTag(R.id.view_size, viewSize);
			holder.payLayout.setTag(R.id.topic_id, topicId);
		}
	}
	
	
	/**
	 * Posts the topic id and current view count, with the reply going to viewSizeListener. An
	 * empty topic id sends nothing.
	 */
	void recordTopicView(String topicId, String viewSize) {
		if (!TextUtils.isEmpty(topicId)) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("topic_id", topicId);
			params.put("view_size", viewSize);
			RequestHelper.requestJson(context, "http://api.example/thin/api/v1/topic/add_topic_view.json", params, viewSizeListener, false);
		}
	}

	
}
