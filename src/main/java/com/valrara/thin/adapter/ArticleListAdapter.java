/*
 * Binds article rows from a cursor to a list item with title, label tags, view, like and share
 * counts, update date and a thumbnail. The constructor sizes the thumbnail from the screen width
 * and sets up the image loader with the app's shared bitmap cache. bindItemView resets the label
 * layout and image to defaults before filling them from the row, so a reused view shows no labels
 * or picture from an earlier row.
 */
package com.valrara.thin.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrara.thin.R;
import com.valrara.thin.ThinApp;
import com.valrara.thin.config.PathConfig;
import com.valrara.thin.util.CommonUtils;

import org.json.JSONArray;
import org.json.JSONException;

public class ArticleListAdapter extends BaseItemAdapter {

	private int thumbWidth;
	private int thumbHeight;

	public ArticleListAdapter(Activity activity, Cursor cursor) {
		super(activity, cursor);
		ThinApp app = (ThinApp) activity.getApplicationContext();
		initLoader(activity, app.getCache());

		Resources resources = activity.getResources();
		thumbWidth = resources.getDimensionPixelOffset(R.dimen.article_margin_left);
		thumbWidth = PathConfig.screenWidth;
		// Height is 40% of the width, truncated: a screen width of 1080 gives 432.
		thumbHeight = (int) (thumbWidth * 0.4f); // 图片尺寸

		layoutId = R.layout.fragment_form_list_item_layout;
	}

	@Override
	protected void initViewHolder(View view) {
		ArticleHolder holder = new ArticleHolder();
		holder.titleView = (TextView) view.findViewById(R.id.beauty_topic_title);
		holder.imageView = (ImageView) view.findViewById(R.id.beauty_topic_image);
		holder.viewNumView = (TextView) view.findViewById(R.id.tv_view_num);
		holder.labelView = (TextView) view.findViewById(R.id.tv_label);
		holder.likeNumView = (TextView) view.findViewById(R.id.tv_like_num);
		holder.replyNumView = (TextView) view.findViewById(R.id.tv_reply_num);
		holder.labelLayout = (LinearLayout) view.findViewById(R.id.ll_label);
		holder.dateView = (TextView) view.findViewById(R.id.beauty_topic_date);
		view.setTag(holder);
	}

	@Override
	protected void bindItemView(View view, Context context, Cursor cursor) {
		if (cursor != null) {
			ArticleHolder holder = (ArticleHolder) view.getTag();
			String title = cursor.getString(cursor.getColumnIndex("title"));
			holder.titleView.setText(title);
			String viewNum = cursor.getString(cursor.getColumnIndex("view_number"));
			String shareNum = cursor.getString(cursor.getColumnIndex("share_num"));
			String likeNum = cursor.getString(cursor.getColumnIndex("like_number"));
			String label = cursor.getString(cursor.getColumnIndex("label"));
			// label holds a JSON array string. Malformed JSON is logged and leaves the label layout
			// hidden.
			holder.labelLayout.setVisibility(View.GONE);
			// The layout is hidden first so a reused view never keeps a previous row's labels; a
			// null or empty label, or an empty array, leaves it hidden.
			if(!TextUtils.isEmpty(label)){
				try {
					JSONArray jsonArray = new JSONArray(label);
					if(jsonArray.length()>0){
						holder.labelLayout.setVisibility(View.VISIBLE);
						String labelStr = "";
						for(int i=0;i<jsonArray.length();i++){
							// Each element is followed by two spaces, so ["a","b"] shows as "a  b
							// " with trailing spaces.
							labelStr += jsonArray.get(i).toString() + "  ";
						}
						holder.labelView.setText(labelStr);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Counts are stored as strings and go through CommonUtils.toInt before formatCount;
			// the third view shows the share_num column.
			holder.viewNumView.setText(CommonUtils.formatCount(CommonUtils.toInt(viewNum)));
			holder.likeNumView.setText(CommonUtils.formatCount(CommonUtils.toInt(likeNum)));
			holder.replyNumView.setText(CommonUtils.formatCount(CommonUtils.toInt(shareNum)));
			// 更新时间
			long updateTime = cursor.getLong(cursor.getColumnIndex("updated_at"));
			holder.dateView.setText(CommonUtils.formatDefaultDate(updateTime));
			// 图片
			holder.imageView.setImageResource(R.drawable.default_rectangle);
			if(imageLoader != null){
				String url = cursor.getString(cursor.getColumnIndex("url"));
				// The literal text "null" is treated like an empty URL.
				if (!TextUtils.isEmpty(url) && !url.equals("null")) {
					String file = CommonUtils.getFileName(url);
					// The disk cache path is PathConfig.picDir followed by CommonUtils.getFileName
					// of the URL.
					String cachePath = PathConfig.picDir + file;
					imageLoader.load(url, holder.imageView, thumbWidth, thumbHeight, cachePath, R.drawable.default_rectangle,
							0);
				}
			}
		}
	}

	private static class ArticleHolder {
		TextView titleView;
		TextView viewNumView;
		TextView likeNumView;
		TextView replyNumView;
		TextView labelView;
		TextView dateView;
		LinearLayout labelLayout;
		ImageView imageView;
	}

}
