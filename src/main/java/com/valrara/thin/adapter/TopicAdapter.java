/*
 * Binds cursor rows of topics into list items with author, title, body, relative time, counts and
 * up to two images. initViewHolder stores the row's views in the view tag once, and bindItemView
 * refills them from the current cursor row. It tags the author id and share data onto views so
 * that onClick can act without the cursor. Images go through the inherited imageLoader, with a
 * cache path made of the picture directory plus the URL's file name.
 */
package com.valrara.thin.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrara.thin.R;
import com.valrara.thin.ThinApp;
import com.valrara.thin.activity.PersonDetailNewActivity;
import com.valrara.thin.config.PathConfig;
import com.valrara.thin.net.callback.JsonCallback;
import com.valrara.thin.util.CommonUtils;
import com.valrara.thin.util.ContentSpanUtil;

/**
 * One instance is the click listener for every row's avatar, name and share layout. It tells them
 * apart by view id.
 */
public class TopicAdapter extends BaseItemAdapter implements View.OnClickListener {
	
	private int imageWidth;
	private int imageHeight;
	private int avatarSize;

	public TopicAdapter(Activity context, Cursor c) {
		super(context, c);
		layoutId = R.layout.fragment_information_share_item_layout;
		// Sets up the inherited imageLoader. If it stays null, bindItemView skips the avatar and
		// all image work.
		initLoader(context, ((ThinApp) context.getApplicationContext()).getCache());
		imageWidth = PathConfig.screenWidth;
		// Image height is two fifths of the screen width. For example, 1080 px wide gives 1080*2/5
		// = 432 px.
		imageHeight = imageWidth*2/5;
		// Avatar edge is twice the head dimension less 12. For example, a 40 px dimension gives 68
		// px.
		avatarSize = context.getResources().getDimensionPixelOffset(R.dimen.staff_item_head_width) * 2 - 12;
	}

	@Override
	protected void initViewHolder(View view) {
		ViewHolder holder = new ViewHolder();
		holder.title = (TextView) view.findViewById(R.id.tv_title);
		holder.content = (TextView) view.findViewById(R.id.tv_content);
		holder.likeNum = (TextView) view.findViewById(R.id.tv_like_num);
		holder.shareNum = (TextView) view.findViewById(R.id.tv_share_num);
		holder.name = (TextView) view.findViewById(R.id.tv_name);
		holder.viewNum = (TextView) view.findViewById(R.id.tv_view_num);
		holder.replyNum = (TextView) view.findViewById(R.id.tv_reply_num);
		holder.time = (TextView) view.findViewById(R.id.tv_time);
		holder.imageMulti1 = (ImageView) view.findViewById(R.id.topic_image_multi1);
		holder.avatar = (ImageView) view.findViewById(R.id.iv_header);
		holder.imageSingle = (ImageView) view.findViewById(R.id.topic_image_single);
		holder.imageMulti2 = (ImageView) view.findViewById(R.id.topic_image_multi2);
		holder.multiLayout = (LinearLayout) view.findViewById(R.id.ll_multi_image);
		holder.shareLayout = (LinearLayout) view.findViewById(R.id.ll_share);
		holder.shareLayout.setOnClickListener(this);
		holder.avatar.setOnClickListener(this);
		holder.name.setOnClickListener(this);
		view.setTag(holder);
	}

	@Override
	protected void bindItemView(View view, Context context, Cursor cursor) {
		if (cursor != null) {
			ViewHolder holder = (ViewHolder) view.getTag();
			String title = cursor.getString(cursor.getColumnIndex("title"));
			String topicId = cursor.getString(cursor.getColumnIndex("topic_id"));
			String content = cursor.getString(cursor.getColumnIndex("content"));
			holder.title.setText(ContentSpanUtil.buildContentSpan(context, title));
			holder.content.setText(ContentSpanUtil.buildContentSpan(context, content));
			
			long updateTime = cursor.getLong(cursor.getColumnIndex("update_time"));
			String timeStr = CommonUtils.getTimeAgo(updateTime);
			holder.time.setText(timeStr);
			
			String nickName = cursor.getString(cursor.getColumnIndex("nick_name"));
			String userId = cursor.getString(cursor.getColumnIndex("user_id"));
			// fall back to the plain name when no nickname is set
			String name = TextUtils.isEmpty(nickName) ? cursor.getString(cursor.getColumnIndex("name")) : nickName;
			holder.name.setText(name);
			// Starts empty, so a row without images tags an empty share image.
			String shareImage = "";
			if (imageLoader != null) {
				int sex = cursor.getInt(cursor.getColumnIndex("sex"));
				// The default avatar is set before any load, so a recycled row doesn't keep the
				// previous author's picture. Sex 1 picks the male drawable, and any other value
				// picks the female one.
				holder.avatar.setImageResource(sex==1?R.drawable.default_header_male:R.drawable.default_header_female);
				String headIcon = cursor.getString(cursor.getColumnIndex("head_icon"));
				
				// A literal "null" string counts as missing, so no load is started for it.
				if (!TextUtils.isEmpty(headIcon) && !headIcon.equals("null")) {
					String headImage = CommonUtils.getFileName(headIcon);
					String imagePath = PathConfig.picDir + headImage;
					imageLoader.load(headIcon, holder.avatar, avatarSize, avatarSize,
							imagePath,sex==1?R.drawable.default_header_male:R.drawable.default_header_female,3);
				}
				
				
				// image urls are stored as one "::"-separated string
				String images = cursor.getString(cursor.getColumnIndex("images"));
				if (!TextUtils.isEmpty(images) && !images.equals("null")) {
					// Splitting drops trailing empty parts. So "a::b::c" shows a and b in the
					// two-image layout, while "a::" yields one part and takes the single-image
					// branch.
					if(images.contains("::")) {
						String[] array = images.split("::");
						// Only the first two URLs are shown, and the first also becomes the share
						// image.
						if (array.length > 1) {
							shareImage = array[0];
							String imageUrl1 = array[0];
							String imageUrl2 = array[1];
							holder.multiLayout.setVisibility(View.VISIBLE);
							holder.imageSingle.setVisibility(View.GONE);
							String image1 = CommonUtils.getFileName(imageUrl1);
							String imagePath1 = PathConfig.picDir + image1;
							imageLoader.load(imageUrl1, holder.imageMulti1, imageWidth, imageHeight,
									imagePath1,R.drawable.default_rectangle,0);
							
							String image2 = CommonUtils.getFileName(imageUrl2);
							String imagePath2 = PathConfig.picDir + image2;
							imageLoader.load(imageUrl2, holder.imageMulti2, imageWidth, imageHeight,
									imagePath2,R.drawable.default_rectangle,0);
						} else {
							shareImage = array[0];
							String imageUrl = array[0];
							String image = CommonUtils.getFileName(imageUrl);
							String imagePath = PathConfig.picDir + image;
							imageLoader.load(imageUrl, holder.imageSingle, imageWidth, imageHeight,
									imagePath,R.drawable.default_rectangle,0);
							holder.imageSingle.setVisibility(View.VISIBLE);
							holder.multiLayout.setVisibility(View.GONE);
						}
					} else {
						// No separator, so the whole string is one image URL.
						shareImage = images;
						String image = CommonUtils.getFileName(images);
						String imagePath = PathConfig.picDir + image;
						imageLoader.load(images, holder.imageSingle, imageWidth, imageHeight,
								imagePath,R.drawable.default_rectangle,0);
						holder.imageSingle.setVisibility(View.VISIBLE);
						holder.multiLayout.setVisibility(View.GONE);
					}
					
				} else {
					// With no images, both image areas are hidden so that a recycled row shows no
					// old pictures.
					holder.multiLayout.setVisibility(View.GONE);
					holder.imageSingle.setVisibility(View.GONE);
				}
			}
			
			String likeNum = cursor.getString(cursor.getColumnIndex("praise_size"));
			String replyNum = cursor.getString(cursor.getColumnIndex("reply_size"));
			String viewNum = cursor.getString(cursor.getColumnIndex("view_size"));
			// share_count is read as an int. The other counts are read as strings and parsed by
			// CommonUtils.toInt.
			int shareNum = cursor.getInt(cursor.getColumnIndex("share_count"));
			
			holder.likeNum.setText(CommonUtils.formatCount(CommonUtils.toInt(likeNum)));
			holder.shareNum.setText(CommonUtils.formatCount(shareNum));
			holder.replyNum.setText(CommonUtils.formatCount(CommonUtils.toInt(replyNum)));
			holder.viewNum.setText(CommonUtils.formatCount(CommonUtils.toInt(viewNum)));
			
			
			// These tags carry row data to click time: the author id for the profile, and the
			// share_* keys for topic id, count, image and content.
			holder.avatar.setTag(userId);
			holder.name.setTag(userId);
			holder.shareLayout.setTag(R.id.share_id, topicId);
			holder.shareLayout.setTag(R.id.share_number, shareNum);
			holder.shareLayout.setTag(R.id.share_image, shareImage);
			holder.shareLayout.setTag(R.id.share_title, content);
		}
	}
	
	/**
	 * Opens the profile of the user id tagged on the avatar or name at bind time.
	 */
	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.iv_header || id == R.id.tv_name) {
			String userId = (String) view.getTag();
			PersonDetailNewActivity.start(context, userId);
		}
	}
	
	private static JsonCallback shareCountCallback = new ShareCountCallback(); 

	private static class ViewHolder {
		TextView title;
		TextView likeNum;
		TextView shareNum;
		TextView replyNum;
		TextView viewNum;
		TextView content;
		TextView time;
		TextView name;
		ImageView avatar;
		ImageView imageMulti1;
		ImageView imageMulti2;
		ImageView imageSingle;
		LinearLayout multiLayout;
		LinearLayout shareLayout;
	}

	

}
