/*
 * Binds reply rows to an item with avatar, name, like count, like icon and parsed content. The
 * like icon carries its row's state, id and count as tags; LikeClickListener reads them to send a
 * request, and replyCallback, a LikeResponseHandler, writes the result to the provider rows
 * matching the reply id. For guests, with no token, the shown like state comes from preferences
 * instead of the cursor.
 */
package com.valrara.thin.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrara.thin.R;
import com.valrara.thin.ThinApp;
import com.valrara.thin.action.UserManager;
import com.valrara.thin.config.PathConfig;
import com.valrara.thin.config.PrefsHelper;
import com.valrara.thin.net.callback.JsonCallback;
import com.valrara.thin.util.CommonUtils;
import com.valrara.thin.util.ContentSpanUtil;
import com.valrara.thin.widget.MTextView;

public class ReplyListAdapter extends BaseItemAdapter {

	/**
	 * One callback is shared by every row, since the response handler gets the reply id from the
	 * request parameters.
	 */
	JsonCallback replyCallback = new LikeResponseHandler(this);
	private int avatarWidth;

	public ReplyListAdapter(Activity activity, Cursor cursor) {
		super(activity, cursor);
		layoutId = R.layout.fragment_argument_item_layout;

		Resources resources = activity.getResources();
		int dimensionPixelOffset = resources.getDimensionPixelOffset(R.dimen.staff_item_head_width);
		// Avatar decode size in pixels: a head width of 40 gives 40 * 2 - 15 = 65.
		avatarWidth = dimensionPixelOffset * 2 - 15;

		ThinApp app = (ThinApp) activity.getApplicationContext();
		initLoader(activity, app.getCache());
	}

	@Override
	protected void initViewHolder(View view) {
		ReplyHolder holder = new ReplyHolder();
		holder.headerView = (ImageView) view.findViewById(R.id.iv_header);
		holder.likeIconView = (ImageView) view.findViewById(R.id.iv_like);
		holder.nameView = (TextView) view.findViewById(R.id.tv_name);
		holder.likeNumView = (TextView) view.findViewById(R.id.tv_like_num);
		holder.contentView = (MTextView) view.findViewById(R.id.tv_content);
		holder.contentView.setLines(3);
		// The listener is attached once per created view; it reads the tags refreshed by each
		// bind, so a reused view sends the current row's values.
		holder.likeIconView.setOnClickListener(new LikeClickListener(this));
		view.setTag(holder);
	}

	@Override
	protected void bindItemView(View view, Context context, Cursor cursor) {
		if (cursor != null) {
			ReplyHolder holder = (ReplyHolder) view.getTag();
			String name = cursor.getString(cursor.getColumnIndex("name"));
			String id = cursor.getString(cursor.getColumnIndex("reply_id"));
			holder.nameView.setText(name);
			int sex = cursor.getInt(cursor.getColumnIndex("SEX"));
			int likeState = cursor.getInt(cursor.getColumnIndex("like_state"));
			String likeNumer = cursor.getString(cursor.getColumnIndex("like_number"));
			// SEX 1 picks the male placeholder; any other value picks the female one.
			int placeholder = sex == 1 ? R.drawable.default_header_male : R.drawable.default_header_female;
			holder.headerView.setImageResource(placeholder);
			if (imageLoader != null) {
				String url = cursor.getString(cursor.getColumnIndex("icon"));
				if (!TextUtils.isEmpty(url) && !url.equals("null")) {
					String file = CommonUtils.getFileName(url);
					String cachePath = PathConfig.picDir + file;
					imageLoader.load(url, holder.headerView, avatarWidth, avatarWidth, cachePath, placeholder, 3);
				}
			}
			// Uses the same "likeArticle" key that LikeResponseHandler writes for guests.
			if(TextUtils.isEmpty(UserManager.getToken())){
				likeState = PrefsHelper.getBoolean(activity, "likeArticle"+id, false) ? 1 :0;
			}
			holder.likeIconView.setTag(R.id.like_state, likeState);
			holder.likeIconView.setTag(R.id.reply_id, id);
			// The count is tagged as the raw string; LikeResponseHandler adds or subtracts one
			// from it.
			holder.likeIconView.setTag(R.id.like_number, likeNumer);
			holder.likeNumView.setText(CommonUtils.formatCount(CommonUtils.toInt(likeNumer)));
			// 0 shows the empty icon; any other state shows the filled one.
			holder.likeIconView.setImageResource(likeState == 0 ? R.drawable.icon_liked_empty_new 
					: R.drawable.icon_liked_fill_new);
			
			String content = cursor.getString(cursor.getColumnIndex("content"));
			SpannableString spannable = ContentSpanUtil.parseContent(activity, content);
			holder.contentView.setMText(spannable);
		}
	}

	private static class ReplyHolder {
		ImageView headerView;
		ImageView likeIconView;
		TextView nameView;
		TextView likeNumView;
		MTextView contentView;
	}

}
