/*
 * Binds each row of a selection post list: the author with a VIP badge and a debate-side label,
 * post time, summary text, reply count and up to three reply previews. Both constructors set the
 * layout, the avatar size and the image loader. The three-argument constructor also stores a
 * competition id. That id, joined to a user id, forms the preference key holding that user's side.
 * initViewHolder keeps the row views in a holder stored as the view tag, and bindItemView reads it
 * back to fill the row from the cursor's current position.
 */
package com.valrara.thin.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import com.valrara.thin.R;
import com.valrara.thin.ThinApp;
import com.valrara.thin.config.PathConfig;
import com.valrara.thin.config.PrefsHelper;
import com.valrara.thin.util.CommonUtils;
import com.valrara.thin.util.ContentSpanUtil;

public class SelectionDetailAdapter extends BaseItemAdapter {

	/**
	 * Caches the row's child views, including the reply area and the three reply lines, so binding
	 * does not look them up again.
	 */
	private static class SelectionViewHolder {
		ImageView avatar;
		TextView name;
		TextView time;
		TextView viewSize;
		TextView content;
		RelativeLayout replyContainer;
		TextView reply1;
		TextView reply2;
		TextView reply3;
		TextView replyAll;
		TextView reply;
		ImageView vipIcon;
	}

	private int avatarSize;
	/**
	 * Forms part of the preference key for each user's side. It stays null with the two-argument
	 * constructor, so string concatenation then puts the text "null" into every key.
	 */
	private String competitionId;

	public SelectionDetailAdapter(Activity context, Cursor c) {
		super(context, c);
		layoutId = R.layout.fragment_selection_detail_item_layout;
		// The avatar pixel size is twice the staff head dimension minus 15; for example, 40 px
		// gives 65.
		avatarSize = context.getResources().getDimensionPixelOffset(
				R.dimen.staff_item_head_width)*2-15;
		initLoader(context,
				((ThinApp) context.getApplicationContext()).getCache());
	}
	
	public SelectionDetailAdapter(Activity context, Cursor c, String competitionId) {
		super(context, c);
		layoutId = R.layout.fragment_selection_detail_item_layout;
		avatarSize = context.getResources().getDimensionPixelOffset(
				R.dimen.staff_item_head_width)*2-15;
		initLoader(context,
				((ThinApp) context.getApplicationContext()).getCache());
		this.competitionId = competitionId;
		
	}

	@Override
	protected void initViewHolder(View view) {
		SelectionViewHolder holder = new SelectionViewHolder();
		holder.avatar = (ImageView) view.findViewById(R.id.iv_header);
		holder.name = (TextView) view.findViewById(R.id.tv_name);
		holder.time = (TextView) view.findViewById(R.id.tv_time);
		holder.viewSize = (TextView) view.findViewById(R.id.tv_view_size);
		holder.content = (TextView) view.findViewById(R.id.tv_content);
		holder.reply = (TextView) view.findViewById(R.id.tv_reply);
		holder.replyContainer = (RelativeLayout) view
				.findViewById(R.id.reply_content);
		holder.reply1 = (TextView) view.findViewById(R.id.tv_reply1);
		holder.reply2 = (TextView) view.findViewById(R.id.tv_reply2);
		holder.reply3 = (TextView) view.findViewById(R.id.tv_reply3);
		holder.replyAll = (TextView) view.findViewById(R.id.tv_reply_all);
		holder.vipIcon = (ImageView)view.findViewById(R.id.icon_vip);
		// Listeners are attached only once; the current user id goes into the avatar and name tags
		// on each bind.
		holder.avatar.setOnClickListener(new PersonTagClickListener2(this));
		holder.name.setOnClickListener(new PersonTagOnClickListener2(this));
		view.setTag(holder);
	}

	@Override
	protected void bindItemView(View view, Context context, Cursor cursor) {
		if (cursor != null) {

			SelectionViewHolder holder = (SelectionViewHolder) view.getTag();
			String name = cursor.getString(cursor.getColumnIndex("nick_name"));
			String userId = cursor.getString(cursor.getColumnIndex("user_id"));
			// Falls back to the name column when the nickname is empty.
			if (TextUtils.isEmpty(name)) {
				name = cursor.getString(cursor.getColumnIndex("name"));
			}
			
			//当时正方处理
			String person = PrefsHelper.getString(mContext, "prefs_competition_person_state"+competitionId+userId, "");
			// The side comes from preferences. An empty value shows the plain name, "0" appends
			// the opposing-side label, and any other value appends the affirmative label. For
			// example, competition "12" and user "7" read the key
			// prefs_competition_person_state127.
			if(TextUtils.isEmpty(person)){
				holder.name.setText(name);
			}else{
				if(TextUtils.equals(person,  "0")) {
					String nick_name = name+"(反方)";
					holder.name.setText(nick_name);
				} else {
					String nick_name = name+"(正方)";
					holder.name.setText(nick_name);
				}
			}
			int sex = cursor.getInt(cursor.getColumnIndex("sex"));
			
			String type = cursor.getString(cursor.getColumnIndex("type"));
			
			// Type t1 shows the VIP icon and t2 shows the confirmed VIP icon. Anything else hides
			// the badge, so a reused row does not keep one.
			if(TextUtils.equals("t1", type)) {
				holder.vipIcon.setVisibility(View.VISIBLE);
				holder.vipIcon.setImageResource(R.drawable.icon_vip);
			} else if(TextUtils.equals("t2", type)) {
				holder.vipIcon.setVisibility(View.VISIBLE);
				holder.vipIcon.setImageResource(R.drawable.icon_vip_confirm);
			} else {
				holder.vipIcon.setVisibility(View.GONE);
			}
			// The default avatar (1 is male, any other value is female) is set before loading, so
			// a reused row never shows the previous user's picture.
			holder.avatar
					.setImageResource(sex == 1 ? R.drawable.default_header_male
							: R.drawable.default_header_female);
			holder.avatar.setTag(userId);
			holder.name.setTag(userId);
			if (imageLoader != null) {
				String imagePath = cursor.getString(cursor
						.getColumnIndex("head_icon"));
				// Loads only real URLs, not an empty value or the literal "null". The image is
				// cached in picDir under the name derived from the URL.
				if (!TextUtils.isEmpty(imagePath)
						&& !imagePath.equals("null")) {
					String fileKey = CommonUtils.getFileName(imagePath);
					String filePath = PathConfig.picDir + fileKey;
					imageLoader.loadImage(imagePath,
							holder.avatar, avatarSize, avatarSize,
							filePath, sex == 1 ? R.drawable.default_header_male
									: R.drawable.default_header_female, 3);
				}
			}
			// create_time is read as a long and shown as relative time by CommonUtils.getTimeAgo.
			long time = cursor.getLong(cursor.getColumnIndex("create_time"));
			holder.time.setText(CommonUtils.getTimeAgo(time));
			SpannableString spanableInfo = ContentSpanUtil
					.buildSpannable(mContext, cursor.getString(cursor
							.getColumnIndex("summary")));
			holder.content.setText(spanableInfo);
			String replyNum = cursor.getString(cursor
					.getColumnIndex("reply_size"));
			// A count that converts to 0 shows only the reply label. Otherwise the raw string
			// appears in brackets; for example, "5" gives 回复(5).
			if(CommonUtils.toInt(replyNum)==0) {
				holder.reply.setText("回复");
			} else {
				holder.reply.setText("回复(" + replyNum +")");
			}

			String replyContent1 = cursor.getString(cursor
					.getColumnIndex("reply_content1"));
			String nickname1 = cursor.getString(cursor
					.getColumnIndex("reply_nickname1"));
			String time_num1 = cursor.getString(cursor.getColumnIndex("reply_time1"));
			String replyUserId1 = cursor.getString(cursor
					.getColumnIndex("reply_user_id1"));
			// Each reply author's nickname gets the same side suffix as the post author, with that
			// reply's user id in the key. An empty preference leaves the nickname unchanged.
			String person1 = PrefsHelper.getString(mContext, "prefs_competition_person_state"+competitionId+replyUserId1, "");
			
			if(TextUtils.isEmpty(person1)){
			}else{
				if(TextUtils.equals(person1,  "0")) {
					nickname1 = nickname1+"(反方)";
				} else {
					nickname1 = nickname1+"(正方)";
				}
			}
			
			String replyContent2 = cursor.getString(cursor
					.getColumnIndex("reply_content2"));
			String nickname2 = cursor.getString(cursor
					.getColumnIndex("reply_nickname2"));
			String time_num2 = cursor.getString(cursor.getColumnIndex("reply_time2"));
			String replyUserId2 = cursor.getString(cursor
					.getColumnIndex("reply_user_id2"));
			String person2 = PrefsHelper.getString(mContext, "prefs_competition_person_state"+competitionId+replyUserId2, "");
			
			if(TextUtils.isEmpty(person2)){
			}else{
				if(TextUtils.equals(person2,  "0")) {
					nickname2 = nickname2+"(反方)";
				} else {
					nickname2 = nickname2+"(正方)";
				}
			}
			
			String replyContent3 = cursor.getString(cursor
					.getColumnIndex("reply_content3"));
			String nickname3 = cursor.getString(cursor
					.getColumnIndex("reply_nickname3"));
			String time_num3 = cursor.getString(cursor.getColumnIndex("reply_time3"));
			String replyUserId3 = cursor.getString(cursor
					.getColumnIndex("reply_user_id3"));
			String person3 = PrefsHelper.getString(mContext, "prefs_competition_person_state"+competitionId+replyUserId3, "");
			
			if(TextUtils.isEmpty(person3)){
			}else{
				if(TextUtils.equals(person3,  "0")) {
					nickname3 = nickname3+"(反方)";
				} else {
					nickname3 = nickname3+"(正方)";
				}
			}
			
			// The first reply decides whether the whole reply area and the see-all line appear;
			// replies 2 and 3 only toggle their own line.
			if (TextUtils.isEmpty(replyContent1)) {
				holder.reply1.setVisibility(View.GONE);
				holder.replyAll.setVisibility(View.GONE);
				holder.replyContainer.setVisibility(View.GONE);
			} else {
				holder.reply1.setVisibility(View.VISIBLE);
				holder.replyAll.setVisibility(View.VISIBLE);
				holder.replyContainer.setVisibility(View.VISIBLE);
				SpannableString spanableInfo1 = null;
				try {
					String time1 = CommonUtils.getTimeAgo(CommonUtils.toLong(time_num1));
				
					// The text is the nickname plus ": " converted to half width, then the
					// content, a space and the relative time. For example, nickname Amy, content
					// hi and time T give "Amy: hi T". The nickname style spans from 0 to the
					// prefix length.
					String reply = toHalfWidth(nickname1 + ": ");
					String replyWithReplyContent1 = reply + replyContent1+" " + time1;
					spanableInfo1 = ContentSpanUtil.buildSpannable(mContext,replyWithReplyContent1);
					spanableInfo1.setSpan(new TextAppearanceSpan(mContext,
							R.style.styleNickName), 0, reply.length(),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					// The time style covers the last halfTime.length() characters. That equals
					// time1's length because toHalfWidth maps one char to one char.
					String halfTime = toHalfWidth(time1);
					spanableInfo1.setSpan(new TextAppearanceSpan(mContext,
							R.style.styleTime),spanableInfo1.length() - halfTime.length(),spanableInfo1.length(),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

				} catch (Exception e) {
					// Any failure while converting the time or styling is only logged, and the
					// line is set with whatever spanableInfo1 holds at that point.
					e.printStackTrace();
				}
				holder.reply1.setText(spanableInfo1, BufferType.SPANNABLE);
			}
			
			
			// The second and third replies are built the same way as the first, each with its own
			// nickname, content and time columns.
			if (TextUtils.isEmpty(replyContent2)) {
				holder.reply2.setVisibility(View.GONE);
			} else {
				holder.reply2.setVisibility(View.VISIBLE);
				SpannableString spanableInfo2 = null;
				try {
					String time1 = CommonUtils.getTimeAgo(CommonUtils.toLong(time_num2));
				
					String reply = toHalfWidth(nickname2 + ": ");
					String replyWithReplyContent1 = reply + replyContent2+" " + time1;
					spanableInfo2 = ContentSpanUtil.buildSpannable(mContext,replyWithReplyContent1);
					spanableInfo2.setSpan(new TextAppearanceSpan(mContext,
							R.style.styleNickName), 0, reply.length(),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					String halfTime = toHalfWidth(time1);
						spanableInfo2.setSpan(new TextAppearanceSpan(mContext,
								R.style.styleTime),spanableInfo2.length() - halfTime.length(),spanableInfo2.length(),
								Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				holder.reply2.setText(spanableInfo2, BufferType.SPANNABLE);
			}
			
			if (TextUtils.isEmpty(replyContent3)) {
				holder.reply3.setVisibility(View.GONE);
			} else {
				holder.reply3.setVisibility(View.VISIBLE);
				SpannableString spanableInfo3 = null;
				try {
					String time1 = CommonUtils.getTimeAgo(CommonUtils.toLong(time_num3));
				
					String reply = toHalfWidth(nickname3 + ": ");
					String replyWithReplyContent1 = reply + replyContent3+" " + time1;
					spanableInfo3 = ContentSpanUtil.buildSpannable(mContext,replyWithReplyContent1);
					spanableInfo3.setSpan(new TextAppearanceSpan(mContext,
							R.style.styleNickName), 0, reply.length(),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					String halfTime = toHalfWidth(time1);
						spanableInfo3.setSpan(new TextAppearanceSpan(mContext,
								R.style.styleTime),spanableInfo3.length() - halfTime.length(),spanableInfo3.length(),
								Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				holder.reply3.setText(spanableInfo3, BufferType.SPANNABLE);
			}

		}
	}
	
	/**
	 * Converts full-width forms to ASCII. The ideographic space U+3000 (12288) becomes a plain
	 * space, and U+FF01 to U+FF5E move down by 0xFEE0 (65248); for example, '：' (65306) becomes
	 * ':' (58). Every other char is kept as it is, so the length never changes.
	 */
	public static String toHalfWidth(String text) {
	    char[] chars = text.toCharArray();
	    for (int i = 0, len = chars.length; i < len; i++) {
	      if (chars[i] == 12288) {
	        chars[i] = ' ';
	      } else if (chars[i] > 65280 && chars[i] < 65375) {
	        chars[i] = (char) (chars[i] - 65248);
	      }
	    }
	    return new String(chars);
	  }

}
