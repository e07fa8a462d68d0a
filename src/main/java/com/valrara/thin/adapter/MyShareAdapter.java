/*
 * Binds the user's shared posts from a cursor into rows with an author, a title, content, a review
 * state, counts and zero, one or two images. The constructor derives the image sizes from the
 * screen width and a header dimension. initViewHolder makes this adapter the click listener for
 * each row's avatar and name. bindItemView stores the author id in the tag of both views, and
 * onClick reads it from there to open that person's detail screen. Image work is done only when an
 * image loader exists.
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
import com.valrara.thin.util.CommonUtils;
import com.valrara.thin.util.ContentSpanUtil;

public class MyShareAdapter extends BaseItemAdapter implements View.OnClickListener{

    /**
     * baseWidth is the screen width; imageWidth is two fifths of it and is passed as the second
     * size argument for post images.
     */
    private int baseWidth, headerWidth;
    private int imageWidth;

    public MyShareAdapter(Activity activity, Cursor c) {
        super(activity, c);
        this.layoutId = R.layout.fragment_my_share_item_layout;
        
        initLoader(activity, ((ThinApp)(activity.getApplicationContext())).getCache());
        
        baseWidth = com.valrara.thin.config.PathConfig.screenWidth;
        // With a 1080 pixel screen, imageWidth is 1080 * 2 / 5 = 432.
        imageWidth = (baseWidth * 2)/5;
        // Twice the staff header dimension minus 13 pixels; for example, 40 pixels gives 67. It is
        // used as both width and height for avatar loading.
        headerWidth = activity.getResources().getDimensionPixelOffset(R.dimen.staff_item_head_width)*2 - 13;
    }

    @Override
    protected void initViewHolder(View convertView) {
        MyShareViewHolder holder = new MyShareViewHolder();
        holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
        holder.viewNumView = (TextView) convertView.findViewById(R.id.tv_view_num);
        holder.contentView = (TextView) convertView.findViewById(R.id.tv_content);
        holder.likeNumView = (TextView) convertView.findViewById(R.id.tv_like_num);
        holder.stateView   = (TextView) convertView.findViewById(R.id.tv_state);
        holder.nameView    = (TextView) convertView.findViewById(R.id.tv_name);
        holder.replyNumView = (TextView) convertView.findViewById(R.id.tv_reply_num);
        holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
        holder.topicImage1View = (ImageView) convertView.findViewById(R.id.topic_image_multi1);
        holder.headerView = (ImageView) convertView.findViewById(R.id.iv_header);
        holder.topicImageSingleView = (ImageView) convertView.findViewById(R.id.topic_image_single);
        holder.topicImage2View = (ImageView) convertView.findViewById(R.id.topic_image_multi2);
        holder.multiImageLayout = (LinearLayout) convertView.findViewById(R.id.ll_multi_image);
        holder.detailLayout = (LinearLayout) convertView.findViewById(R.id.ll_detail);
        
        // One listener serves all rows, so the clicked row is identified only through the author
        // id placed in the view's tag during binding.
        holder.headerView.setOnClickListener(this);
        holder.nameView.setOnClickListener(this);
        convertView.setTag(holder);
    }

    @Override
    protected void bindItemView(View view, Context context, Cursor cursor) {
        if(cursor != null) {
            MyShareViewHolder holder = (MyShareViewHolder) view.getTag();

            String title = cursor.getString(cursor.getColumnIndex("title"));
            String content = cursor.getString(cursor.getColumnIndex("content"));
            String state = cursor.getString(cursor.getColumnIndex("state"));
            
            // Only the exact text "0" counts as pending review. TextUtils.equals accepts null, so
            // a null state falls to the else branch. The detail block is made INVISIBLE rather
            // than GONE, so it still takes up its space in the layout.
            if(TextUtils.equals(state, "0")){
            	holder.stateView.setText("审核中");
            	holder.detailLayout.setVisibility(View.INVISIBLE);
            	holder.stateView.setVisibility(View.VISIBLE);
            }else{
            	holder.detailLayout.setVisibility(View.VISIBLE);
            	holder.stateView.setVisibility(View.GONE);
            }
            
            holder.titleView.setText(ContentSpanUtil.getSpannedText(context,title));
            holder.contentView.setText(ContentSpanUtil.getSpannedText(context, content));
            long updateTime = cursor.getLong(cursor.getColumnIndex("update_time"));
            holder.timeView.setText(CommonUtils.getTimeAgo(updateTime));
            
            String nickName = cursor.getString(cursor.getColumnIndex("nick_name"));
            final String authorId   = cursor.getString(cursor.getColumnIndex("user_id"));
            
            // When nick_name is empty or null, the name column is shown instead.
            if(TextUtils.isEmpty(nickName)){
            	nickName = cursor.getString(cursor.getColumnIndex("name"));
            }
            
            holder.nameView.setText(nickName);
            
            
            if(this.imageLoader != null){
            	final int sex = cursor.getInt(cursor.getColumnIndex("sex"));
            	// The sex-based default avatar is set first so a recycled row doesn't keep the
            	// previous author's picture while loading. A sex of 1 picks the male default and
            	// any other value picks the female one.
            	holder.headerView.setImageResource(sex == 1 ? R.drawable.default_header_male : R.drawable.default_header_female);
            	final String avatar = cursor.getString(cursor.getColumnIndex("head_icon"));
            	if(!TextUtils.isEmpty(avatar) && !avatar.equals("null")){
	            	String fname = CommonUtils.getFileName(avatar);
	            	String path = PathConfig.picDir + fname;
	            	imageLoader.loadImage(avatar, holder.headerView, headerWidth, headerWidth, path, sex == 1 ? R.drawable.default_header_male : R.drawable.default_header_female, 3);
            	}
            	//文章图片
            	String images = cursor.getString(cursor.getColumnIndex("images"));
		    	// The images column is one string; two pictures are joined by "::". Empty or the
		    	// literal "null" means no picture.
		    	if(!TextUtils.isEmpty(images) && !images.equals("null")){
		    		  if(images.contains("::")){
		    			 // String.split drops trailing empty pieces. "a.jpg::b.jpg" gives two
		    			 // elements, while "a.jpg::" gives one and takes the single image branch.
		    			 // "a::b::c" gives three, and only the first two are shown.
		    			 String[] arr_imgs = images.split("::");
		    			 if(arr_imgs.length>1){
		    				 //两个图片
		    				 final String img1 = arr_imgs[0];
		    				 final String img2 = arr_imgs[1];
		    				 holder.multiImageLayout.setVisibility(View.VISIBLE);
		                	 holder.topicImageSingleView.setVisibility(View.GONE);
		    				 
		                	 String fname = CommonUtils.getFileName(img1);
		                	 String path = PathConfig.picDir + fname;
		                	 imageLoader.loadImage(img1, holder.topicImage1View, baseWidth, imageWidth, path, R.drawable.default_rectangle, 0);
		                	
		                	 fname = CommonUtils.getFileName(img2);
		                	 path = PathConfig.picDir + fname;
		                	 imageLoader.loadImage(img2, holder.topicImage2View, baseWidth, imageWidth, path, R.drawable.default_rectangle, 0);
		                	
		    			 }else{
		    				//只有一张图
		                	 holder.topicImageSingleView.setVisibility(View.VISIBLE);
		                	 holder.multiImageLayout.setVisibility(View.GONE);
		                	 
		                	 final String topicImage = arr_imgs[0];
		                	 String fname = CommonUtils.getFileName(topicImage);
		                	 String path = PathConfig.picDir + fname;
		                	 imageLoader.loadImage(topicImage, holder.topicImageSingleView, baseWidth, imageWidth, path, R.drawable.default_rectangle, 0);
		    			 }
		    		  }else{
		    			  // A non-empty value without "::" hides both image areas.
		    			  holder.topicImageSingleView.setVisibility(View.GONE);
	            		  holder.multiImageLayout.setVisibility(View.GONE);
		    		  }
			        }else{
			        	//都没有图
			        	holder.multiImageLayout.setVisibility(View.GONE);
			    		holder.topicImageSingleView.setVisibility(View.GONE);
			        }
            }
            
            String likeNum = cursor.getString(cursor.getColumnIndex("praise_size"));
            String replyNum = cursor.getString(cursor.getColumnIndex("reply_size"));
            String viewNum = cursor.getString(cursor.getColumnIndex("view_size"));
            // Each count column is read as text, converted with toInt and then formatted for
            // display.
            holder.likeNumView.setText(CommonUtils.formatCount(CommonUtils.toInt(likeNum)));
            holder.replyNumView.setText(CommonUtils.formatCount(CommonUtils.toInt(replyNum)));
            holder.viewNumView.setText(CommonUtils.formatCount(CommonUtils.toInt(viewNum)));
            
            // The author id read above is stored on both clickable views so onClick can open that
            // author's profile.
            holder.headerView.setTag(authorId);
            holder.nameView.setTag(authorId);
        }
    }

    /**
     * Both the avatar and the name lead to the same detail screen; any other id is ignored.
     */
    @Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_header:
		case R.id.tv_name:
			String userId = (String) v.getTag();
			PersonDetailNewActivity.start(activity, userId);
			break;
		default:
			break;
		}
	}
    
	private static class MyShareViewHolder{
        TextView titleView;
        TextView viewNumView;
        TextView contentView;
        TextView likeNumView;
        TextView stateView;
        TextView nameView;
        TextView replyNumView;
        TextView timeView;
        LinearLayout detailLayout;
        LinearLayout multiImageLayout;
        ImageView topicImage1View;
        ImageView topicImage2View;
        ImageView topicImageSingleView;
        ImageView headerView;
    }
}
