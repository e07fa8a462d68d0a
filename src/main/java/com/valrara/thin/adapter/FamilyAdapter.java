/*
 * Shows family members from a cursor as square grid cells. Each cell has an avatar, a nickname, a
 * mark on the signed-in user's own cell and an optional delete badge. A row whose is_master is -1
 * is drawn as an add-member cell instead of a person. The delete badge reads the deleteMode flag
 * on every bind. After changing the flag, callers must refresh the list before existing cells
 * redraw.
 */
package com.valrara.thin.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrara.thin.R;
import com.valrara.thin.ThinApp;
import com.valrara.thin.config.PathConfig;
import com.valrara.thin.action.UserManager;
import com.valrara.thin.util.CommonUtils;
import com.valrara.thin.util.image.BitmapCache;

public class FamilyAdapter extends BaseItemAdapter {
	private int imageWidth = 0;
	private int imageHeight = 0;
    private int textBlackColor;
    private int textColor;
    
	private BitmapCache imageHelper;

    //外部设置
    private boolean deleteMode;
    
	public FamilyAdapter(Activity activity, Cursor cursor) {
		super(activity, cursor);
		this.activity = activity;
		Resources res = this.activity.getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
        int screenWidth = dm.widthPixels;
		// For example, a 720 px wide screen gives 240 px square avatars. The item height adds the
		// text strip below.
		imageWidth = screenWidth / 3;
		imageHeight = imageWidth;
		this.itemWidth = imageHeight;
		this.itemHeight = imageHeight + res.getDimensionPixelOffset(R.dimen.point_shop_text_height);
		this.layoutId = R.layout.fragment_family_item_layout;
		imageHelper = ((ThinApp) activity.getApplicationContext()).getCache();
		this.defaultImageRes = R.drawable.default_header_consultant;
		initLoader(activity, imageHelper);
		textColor = res.getColor(R.color.default_text_color);
		textBlackColor = res.getColor(R.color.default_text_black_color);
	}

    /**
     * The flag is only stored here and no refresh is triggered. Cells pick up the new value the
     * next time they are bound.
     */
    public void setDeleteMode(boolean deleteMode) {
        this.deleteMode = deleteMode;
    }

    @Override
	protected void bindItemView(View view, Context context, Cursor cursor) {
		if (cursor != null) {
			FamilyViewHolder holder = (FamilyViewHolder) view.getTag();
			holder.nickView.setText(cursor.getString(cursor
					.getColumnIndex("nick_name")));
            // The color is set on every bind so that recycled cells all look the same.
            holder.nickView.setTextColor(textColor);

            int isMaster =cursor.getInt(cursor.getColumnIndex("is_master"));
            String userId = cursor.getString(cursor
                    .getColumnIndex("user_id"));
            // Compares ids as strings to mark the signed-in user's own cell. TextUtils.equals
            // treats two nulls as equal. This runs for the add-member row as well.
            if (TextUtils.equals(UserManager.getActiveUser().userId , userId)) {
                holder.selfMark.setVisibility(View.VISIBLE);
            } else {
                holder.selfMark.setVisibility(View.GONE);
            }
			// The value -1 marks the add-member entry: a fixed add icon, no delete badge and no
			// remote avatar load.
			if(isMaster==-1){
                holder.headView.setImageResource(R.drawable.icon_add_family);
                holder.deleteView.setVisibility(View.GONE);
            }else {
                int sex = cursor.getInt(cursor.getColumnIndex("sex"));
                // Sex 1 gets the male default and any other value gets the female one. This stays
                // in place when the url is empty or "null", while the loader's own fallback is the
                // consultant image.
                holder.headView.setImageResource(sex == 1 ? R.drawable.default_header_male : R.drawable.default_header_female);
                if (imageLoader != null) {
                    String headUrl = cursor.getString(cursor
                            .getColumnIndex("head_icon"));
                    if (!TextUtils.isEmpty(headUrl) && !headUrl.equals("null")) {
                        String details = CommonUtils.getFileName(headUrl);
                        String filePath = PathConfig.picDir + details;
                        imageLoader.loadImage(headUrl, holder.headView, imageWidth, imageHeight,
                                filePath, R.drawable.default_header_consultant,
                                3);
                    }
                }

                // The badge shows only in delete mode and never on a row whose is_master is 1, so
                // that row is never offered for removal.
                if(deleteMode && isMaster!=1) {
                    holder.deleteView.setVisibility(View.VISIBLE);
                } else {
                    holder.deleteView.setVisibility(View.GONE);
                }
            }



		}
	}

	@Override
	protected void initViewHolder(View convertView) {
		FamilyViewHolder holder = new FamilyViewHolder();
		holder.headView = (ImageView) convertView
				.findViewById(R.id.main_button_image);
		holder.deleteView = (ImageView) convertView
				.findViewById(R.id.iv_delete);
        holder.selfMark = (ImageView) convertView
                .findViewById(R.id.iv_select);
        holder.nickView = (TextView) convertView
				.findViewById(R.id.main_button_name);
		convertView.setTag(holder);
	}

	private static class FamilyViewHolder {
		public ImageView headView;
		public ImageView deleteView;
		public ImageView selfMark;
		public TextView nickView;
	}
}
