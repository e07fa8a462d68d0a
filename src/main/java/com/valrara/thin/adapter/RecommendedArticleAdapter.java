/*
 * Binds recommended article rows into one of two layouts picked by the type column: type 1 shows
 * an image, title and description on white, and any other type shows the description and a date on
 * a tinted background. The constructor works out a two-column cell size from the screen width and
 * passes it on through itemWidth and itemHeight.
 */
package com.valrara.thin.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrara.thin.R;
import com.valrara.thin.ThinApp;
import com.valrara.thin.config.PathConfig;
import com.valrara.thin.util.CommonUtils;

public class RecommendedArticleAdapter extends BaseItemAdapter {

	/**
	 * Width of one of two columns: screen width minus both side margins and the middle gap,
	 * halved.
	 */
	private int itemWidth5;
	private int imageHeight;

	public RecommendedArticleAdapter(Activity activity, Cursor cursor) {
		super(activity, cursor);
		this.layoutId = R.layout.fragment_recommended_article_item_layout;
		initLoader(activity, ((ThinApp) activity.getApplicationContext()).getCache());
		Resources resources = activity.getResources();
		// For example a 1080 pixel screen with 30 pixel margins and a 20 pixel gap gives (1080 -
		// 60 - 20) / 2 = 500.
		itemWidth5 = (resources.getDisplayMetrics().widthPixels - resources
				.getDimensionPixelOffset(R.dimen.point_shop_left) * 2 - resources
				.getDimensionPixelOffset(R.dimen.point_shop_mid)) / 2;
		// Integer division runs first, so 500 / 15 = 33 and 33 * 11 = 363, a little under the 366
		// that 500 * 11 / 15 would give.
		imageHeight = itemWidth5 / 15 * 11;

		itemWidth = itemWidth5;
		// The cell height adds the text area below the image.
		itemHeight = imageHeight + resources.getDimensionPixelOffset(R.dimen.point_shop_text_height);
	}

	@Override
	protected void initViewHolder(View view) {
		RecommendedHolder holder = new RecommendedHolder();
		holder.imageView = (ImageView) view.findViewById(R.id.iv_pic);
		holder.titleView = (TextView) view.findViewById(R.id.tv_title);
		holder.timeView = (TextView) view.findViewById(R.id.tv_time);
		holder.contentView = (TextView) view.findViewById(R.id.tv_content);
		holder.contentView1 = (TextView) view.findViewById(R.id.tv_content1);
		holder.type0Layout = (RelativeLayout) view.findViewById(R.id.rl_type0);
		holder.type1Layout = (RelativeLayout) view.findViewById(R.id.rl_type1);
		holder.mainLayout = (RelativeLayout) view.findViewById(R.id.rl_main);
		view.setTag(holder);
	}

	@Override
	protected void bindItemView(View view, Context context, Cursor cursor) {
		RecommendedHolder holder = (RecommendedHolder) view.getTag();
		
		if (cursor != null) {
			int id = cursor.getInt(cursor.getColumnIndex("article_id"));
			int type = cursor.getInt(cursor.getColumnIndex("type"));
			String title = cursor.getString(cursor.getColumnIndex("title"));
			String desc = cursor.getString(cursor.getColumnIndex("desc"));
			// Both branches set visibility and background explicitly, since a reused view may last
			// have shown the other type.
			if (type == 1) {
				holder.type0Layout.setVisibility(View.GONE);
				holder.type1Layout.setVisibility(View.VISIBLE);
				String url = cursor.getString(cursor.getColumnIndex("image_url"));
				// The placeholder stays when the loader is missing or the URL is empty or the text
				// "null".
				holder.imageView.setImageResource(R.drawable.default_square);
				if (imageLoader != null) {
					if (!TextUtils.isEmpty(url) && !url.equals("null")) {
						String file = CommonUtils.getFileName(url);
						String cachePath = PathConfig.picDir + file;
						imageLoader.load(url, holder.imageView, itemWidth5, imageHeight, cachePath,
								R.drawable.default_square, 0);
					}
				}
				holder.titleView.setText(title);
				holder.contentView.setText(desc);
				holder.mainLayout.setBackgroundColor(activity.getResources().getColor(R.color.white));
			} else {
				holder.mainLayout.setBackgroundColor(activity.getResources().getColor(R.color.rl_recommend_title_bg));
				holder.type0Layout.setVisibility(View.VISIBLE);
				holder.type1Layout.setVisibility(View.GONE);
				holder.contentView1.setText(desc);
				long created_at = cursor.getLong(cursor.getColumnIndex("created_at"));
				String timeStr = CommonUtils.formatDate(created_at, "yyyy.MM.dd");
				holder.timeView.setText(timeStr);
			}
		}
	}

	private static class RecommendedHolder {
		ImageView imageView;
		TextView titleView;
		TextView timeView;
		TextView contentView1;
		TextView contentView;
		RelativeLayout type0Layout;
		RelativeLayout type1Layout;
		RelativeLayout mainLayout;
	}

}
