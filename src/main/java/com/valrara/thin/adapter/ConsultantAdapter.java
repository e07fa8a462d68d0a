/*
 * Binds consultant rows from a cursor into square grid cells that show an avatar, a name and a
 * store name. Avatars load through the application's shared bitmap cache. The constructor sizes
 * each cell from the screen width, then sets the layout and the default image before calling
 * initLoader. initViewHolder keeps the child views in a holder stored as the view tag, and
 * bindItemView reads that holder back for each row.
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
import com.valrara.thin.util.CommonUtils;
import com.valrara.thin.config.PathConfig;
import com.valrara.thin.util.image.BitmapCache;

public class ConsultantAdapter extends BaseItemAdapter {

	private int imageWidth = 0;
	private int imageHeight = 0;
	private BitmapCache imageHelper;

	public ConsultantAdapter(Activity activity, Cursor cursor) {
		super(activity, cursor);
		this.activity = activity;
		Resources res = this.activity.getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
		// Each cell is a square one third of the screen width, and the added zeros change nothing.
		// For example, a 1080 px wide screen gives a 360 x 360 avatar and a 360 px item width. The
		// item height adds the text strip's height.
		imageWidth = (dm.widthPixels + 0 + (0)) / 3;
		imageHeight = imageWidth;
		this.itemWidth = imageHeight;
		this.itemHeight = imageHeight
				+ res.getDimensionPixelOffset(R.dimen.point_shop_text_height);
		this.layoutId = R.layout.fragment_consultant_item_new_layout;
		// The cast requires the application context to be a ThinApp. The cache is fetched first
		// because initLoader needs it.
		imageHelper = ((ThinApp) activity.getApplicationContext()).getCache();
		this.defaultImageRes = R.drawable.default_header_consultant;
		initLoader(activity, imageHelper);

	}

	@Override
	protected void initViewHolder(View convertView) {
		ConsultantViewHolder holder = new ConsultantViewHolder();
		holder.avatarView = (ImageView) convertView
				.findViewById(R.id.staff_head);
		holder.nameView = (TextView) convertView.findViewById(R.id.staff_name);
		holder.storeView = (TextView) convertView
				.findViewById(R.id.staff_store);
		convertView.setTag(holder);
	}

	@Override
	protected void bindItemView(View convertView, Context context, Cursor cursor) {
		if (cursor != null) {
			ConsultantViewHolder holder = (ConsultantViewHolder) convertView
					.getTag();
			holder.nameView.setText(cursor.getString(cursor
					.getColumnIndex("name")));
			holder.storeView.setText(cursor.getString(cursor
					.getColumnIndex("store_name")));

			// The default is set first so that a recycled view does not keep the last row's avatar
			// while loading, or when this row has no icon.
			holder.avatarView.setImageResource(R.drawable.default_header_consultant);
			if (imageLoader != null) {
                String headUrl = cursor.getString(cursor
                        .getColumnIndex("head_icon"));
                // Skips empty urls and the literal text "null". The local path is the picture
                // directory plus the url's file name, and it is passed to the loader with the cell
                // size and default image.
                if (!TextUtils.isEmpty(headUrl) && !headUrl.equals("null")) {
                    String details = CommonUtils.getFileName(headUrl);
                    String filePath = PathConfig.picDir + details;
                    imageLoader.loadImage(headUrl, holder.avatarView, imageWidth, imageHeight,
                            filePath, defaultImageRes,
                            3);
                }
            }
		}
	}

	private static class ConsultantViewHolder {
		public ImageView avatarView;
		public TextView nameView;
		public TextView storeView;
	}

}
