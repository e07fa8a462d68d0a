/*
 * Binds each row of a group member list from a cursor: avatar, nickname, day count and a
 * colour-coded position. The constructor sets the row layout, the square avatar size and the image
 * loader. initViewHolder keeps the row's child views in a holder stored as the row's view tag.
 * bindItemView reads that holder back and fills it from the cursor's current row, so it relies on
 * initViewHolder having run first for that view.
 */
package com.valrara.thin.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrara.thin.R;
import com.valrara.thin.ThinApp;
import com.valrara.thin.config.PathConfig;
import com.valrara.thin.util.CommonUtils;

public class GroupDetailAdapter extends BaseItemAdapter {

	/**
	 * Holds the row's child views so that binding does not need findViewById again; there is one
	 * holder per inflated row.
	 */
	private static class GroupViewHolder {
		ImageView avatar;
		TextView name;
		TextView position;
		TextView days;
	}
	private int imageSize;
	
	public GroupDetailAdapter(Activity context, Cursor c) {
		super(context, c);
		layoutId = R.layout.fragment_group_detail_item_layout;
		// Pixel size used as both the width and the height when loading the avatar.
		imageSize= context.getResources().getDimensionPixelOffset(R.dimen.group_image_width);
		initLoader(context, ((ThinApp)context.getApplicationContext()).getCache());
		
	}

	@Override
	protected void initViewHolder(View view) {
		GroupViewHolder holder = new GroupViewHolder();
		holder.avatar = (ImageView)view.findViewById(R.id.iv_image);
		holder.name = (TextView)view.findViewById(R.id.tv_name);
		holder.position = (TextView)view.findViewById(R.id.tv_position);
		holder.days = (TextView) view.findViewById(R.id.tv_days);
		
		// Listeners are attached only once per row; the current user id is written into the avatar
		// and name tags on every bind, so a reused row carries the right user.
		holder.avatar.setOnClickListener(new PersonTagClickListener(this));
		holder.name.setOnClickListener(new PersonTagOnClickListener(this));
		view.setTag(holder);
	}

	@Override
	protected void bindItemView(View view, Context context, Cursor cursor) {
		if(cursor!=null) {
			GroupViewHolder holder = (GroupViewHolder)view.getTag();
			
			int sex = cursor.getInt(cursor.getColumnIndex("user_sex"));
			String userId = cursor.getString(cursor.getColumnIndex("user_id"));
			// The default image depends on sex (1 is male, any other value is female). It is set
			// first so a reused row never keeps the previous user's picture while the remote one
			// loads, or when there is none.
			holder.avatar.setImageResource(sex==1?R.drawable.default_header_male : R.drawable.default_header_female);
			if(imageLoader!=null) {
				String headImage  = cursor.getString(cursor.getColumnIndex("head_image"));
				// An empty value or the literal text "null" keeps the default image. Otherwise the
				// image is cached under picDir with the file name that CommonUtils derives from
				// the URL.
				if(!TextUtils.isEmpty(headImage)&&!headImage.equals("null")) {
					String fileKey = CommonUtils.getFileName(headImage);
					String filePath = PathConfig.picDir + fileKey;
					imageLoader.loadImage(headImage, holder.avatar, imageSize, imageSize, filePath, sex==1?R.drawable.default_header_male : R.drawable.default_header_female, 3);
				}
			}
			holder.avatar.setTag(userId);
			holder.name.setTag(userId);
			String total_days =  cursor.getString(cursor.getColumnIndex("total_days"));
            // When total_days is empty, continue_days is shown instead.
            if(TextUtils.isEmpty(total_days)){
                total_days = cursor.getString(cursor.getColumnIndex("continue_days"));
            }
            holder.days.setText(total_days);
            String position =  cursor.getString(cursor.getColumnIndex("position"));
            holder.position.setText(position);
            // Positions "1" to "3" each get their own colour, and anything else, null included,
            // gets the shared colour. Every branch sets a colour because the view is reused.
            if(TextUtils.equals("1", position)) {
            	holder.position.setTextColor(mContext.getResources().getColor(R.color.color_no1));
            } else if(TextUtils.equals("2", position)){
            	holder.position.setTextColor(mContext.getResources().getColor(R.color.color_no2));
            } else if(TextUtils.equals("3", position)) {
            	holder.position.setTextColor(mContext.getResources().getColor(R.color.color_no3));
            } else {
            	holder.position.setTextColor(mContext.getResources().getColor(R.color.color_no_else));
            }
			
			String name = cursor.getString(cursor.getColumnIndex("user_nickname"));
			holder.name.setText(name);
		}
	}

}
