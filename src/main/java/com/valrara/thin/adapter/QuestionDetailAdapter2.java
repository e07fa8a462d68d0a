/*
 * Binds question detail rows from a cursor. Each row shows an avatar, a display name, a VIP badge,
 * a relative time and a content preview capped at three lines. Binding stores the user id on the
 * avatar and name, and the reply id on the expand label, as view tags. The three click listeners
 * read those tags to open a profile or the reply detail screen. After the content is set, a posted
 * ExpandCheckRunnable checks the laid-out line count to show or hide the expand label.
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
import com.valrara.thin.util.CommonUtils;
import com.valrara.thin.config.PathConfig;
import com.valrara.thin.util.ContentSpanUtil;

public class QuestionDetailAdapter2 extends BaseItemAdapter {
    private int avatarSize;

    public QuestionDetailAdapter2(final Activity activity, final Cursor c) {
        super(activity, c);
        this.layoutId = R.layout.fragment_question_detail_new_layout;
        // Avatars are requested at twice the head width minus 15 px; for example, a 50 px head
        // width gives 85 px.
        this.avatarSize = activity.getResources().getDimensionPixelOffset(R.dimen.staff_item_head_width) * 2 - 15;
        this.initLoader(activity, ((ThinApp) activity.getApplicationContext()).getCache());
    }

    @Override
    protected void initViewHolder(final View view) {
        final QuestionViewHolder holder = new QuestionViewHolder();
        holder.avatarView = (ImageView) view.findViewById(R.id.iv_header);
        holder.nameView = (TextView) view.findViewById(R.id.tv_name);
        holder.expandView = (TextView) view.findViewById(R.id.tv_all);
        holder.timeView = (TextView) view.findViewById(R.id.tv_time);
        holder.contentView = (TextView) view.findViewById(R.id.tv_content);
        // The preview is capped here. The expand label's visibility is decided later from the real
        // line count.
        holder.contentView.setMaxLines(3);
        holder.vipIcon = (ImageView) view.findViewById(R.id.icon_vip);
        // Listeners are attached once per created view. They read ids from tags refreshed on every
        // bind, so recycled views still open the right user.
        holder.avatarView.setOnClickListener(new AvatarClickListener(this));
        holder.nameView.setOnClickListener(new NameClickListener(this));
        view.setTag(holder);
        holder.expandView.setOnClickListener(new ReplyClickListener(this));
    }

    @Override
    protected void bindItemView(final View view, final Context context, final Cursor cursor) {
        if (cursor != null) {
            final QuestionViewHolder holder = (QuestionViewHolder) view.getTag();
            String name = cursor.getString(cursor.getColumnIndex("nick_name"));
            // Falls back to the name column when the nickname is empty or null.
            if (TextUtils.isEmpty(name)) {
                name = cursor.getString(cursor.getColumnIndex("name"));
            }
            holder.nameView.setText(name);
            final int type = cursor.getInt(cursor.getColumnIndex("sex"));
            final String staff = cursor.getString(cursor.getColumnIndex("is_staff"));
            final String vip = cursor.getString(cursor.getColumnIndex("type"));
            // Type "t1" and type "t2" pick two badge images. Any other value, including null,
            // hides the badge.
            if (TextUtils.equals("t1", vip)) {
                holder.vipIcon.setVisibility(View.VISIBLE);
                holder.vipIcon.setImageResource(R.drawable.icon_vip);
            } else if (TextUtils.equals("t2", vip)) {
                holder.vipIcon.setVisibility(View.VISIBLE);
                holder.vipIcon.setImageResource(R.drawable.icon_vip_confirm);
            } else {
                holder.vipIcon.setVisibility(View.GONE);
            }
            // is_staff "2" gets the consultant placeholder. Otherwise sex 1 gets male and anything
            // else gets female. The same image is the loader's fallback.
            final int res = TextUtils.equals(staff, "2") ? R.drawable.default_header_consultant : ((type == 1) ? R.drawable.default_header_male : R.drawable.default_header_female);
            holder.avatarView.setImageResource(res);
            String tag = cursor.getString(cursor.getColumnIndex("user_id"));
            holder.avatarView.setTag(tag);
            holder.nameView.setTag(tag);
            if (this.imageLoader != null) {
                final String url = cursor.getString(cursor.getColumnIndex("head_icon"));
                if (!TextUtils.isEmpty(url) && !url.equals("null")) {
                    // The tag variable is reused for the file name. The avatar and name tags were
                    // already set, so they keep the user id.
                    tag = CommonUtils.getFileName(url);
                    final String icon = PathConfig.picDir + tag;
                    this.imageLoader.loadImage(url, holder.avatarView, this.avatarSize, this.avatarSize, icon, res, 3);
                }
            }
            final long time = cursor.getLong(cursor.getColumnIndex("create_time"));
            holder.timeView.setText(CommonUtils.getTimeAgo(time));
            String position = cursor.getString(cursor.getColumnIndex("summary"));
            // An empty summary, or one that starts with an img tag, is replaced by an image
            // placeholder label before spans are built.
            if (TextUtils.isEmpty(position) || position.startsWith("<img")) {
                position = "[图片]";
            }
            holder.contentView.setText(ContentSpanUtil.buildSpannable(this.activity, position));
            // The position variable is reused to hold the reply id, which ReplyClickListener reads
            // from the expand label.
            position = cursor.getString(cursor.getColumnIndex("reply_id"));
            holder.expandView.setTag(position);
            // Posted so the check runs after the text view lays out the new text. The runnable
            // changes nothing while no layout exists yet.
            holder.contentView.post(new ExpandCheckRunnable(this, holder));
        }
    }

    static class QuestionViewHolder {
        ImageView avatarView;
        TextView contentView;
        TextView nameView;
        TextView expandView;
        TextView timeView;
        ImageView vipIcon;

        private QuestionViewHolder() {
        }
    }
}
