/*
 * Binds cursor rows of question posts into list rows showing author name, badge, avatar, relative
 * time, summary text and praise count. initViewHolder attaches avatar and name click listeners
 * that open the author's profile. bindItemView stores the author's user_id in both views' tags for
 * those listeners to read. The avatar first gets a default picture chosen from the staff flag and
 * sex, then the inherited image loader fetches head_icon at avatarSize, with a cache file under
 * PathConfig.picDir.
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
import com.valrara.thin.config.PathConfig;
import com.valrara.thin.util.CommonUtils;
import com.valrara.thin.util.ContentSpanUtil;
import com.valrara.thin.widget.MTextView;

public class QuestionDetailAdapter extends BaseItemAdapter {

    /**
     * 头像区域宽度
     */
    private int avatarSize;

    public QuestionDetailAdapter(Activity activity, Cursor c) {
        super(activity, c);
        layoutId = R.layout.fragment_question_detail_layout;

        Resources res = activity.getResources();
        // Twice the head-width dimension minus 15 pixels, e.g. a 40 px dimension gives a 65 px
        // square.
        avatarSize = res.getDimensionPixelOffset(R.dimen.staff_item_head_width) * 2 - 15;

        ThinApp appState = (ThinApp) activity.getApplicationContext();
        initLoader(activity, appState.getCache());
    }

    @Override
    protected void initViewHolder(View convertView) {
        QuestionViewHolder holder = new QuestionViewHolder();
        holder.avatar = (ImageView) convertView.findViewById(R.id.iv_header);
        holder.name = (TextView) convertView.findViewById(R.id.tv_name);
        holder.time = (TextView) convertView.findViewById(R.id.tv_time);
        holder.viewCount = (TextView) convertView.findViewById(R.id.tv_view_size);
        holder.content = (MTextView) convertView.findViewById(R.id.tv_content);
        // The three-line setting is applied once when the row view is created and is not repeated
        // on bind.
        holder.content.setLines(3);
        holder.vipIcon = (ImageView) convertView.findViewById(R.id.icon_vip);

        // Both listeners read the user id tag set in bindItemView, so they follow whichever row
        // the view is recycled into.
        holder.avatar.setOnClickListener(new PersonDetailAvatarClickListener(this));
        holder.name.setOnClickListener(new PersonDetailNameClickListener(this));

        convertView.setTag(holder);
    }

    @Override
    protected void bindItemView(View view, Context ctx, Cursor cursor) {
        if(cursor != null){
            QuestionViewHolder holder = (QuestionViewHolder)view.getTag();

            String nickName = cursor.getString(cursor.getColumnIndex("nick_name"));
            // An empty nick_name falls back to the name column.
            String mName = TextUtils.isEmpty(nickName) ? cursor.getString(cursor.getColumnIndex("name")) : nickName;
            holder.name.setText(mName);

            int sex = cursor.getInt(cursor.getColumnIndex("sex"));
            String isStaff = cursor.getString(cursor.getColumnIndex("is_staff"));
            String type = cursor.getString(cursor.getColumnIndex("type"));

            // t1 and t2 show different badges; any other type, including null, hides the badge.
            if (TextUtils.equals("t1", type) ) {
                holder.vipIcon.setVisibility(View.VISIBLE);
                holder.vipIcon.setImageResource(R.drawable.icon_vip);
            } else if (TextUtils.equals("t2", type)) {
                holder.vipIcon.setVisibility(View.VISIBLE);
                holder.vipIcon.setImageResource(R.drawable.icon_vip_confirm);
            } else {
                holder.vipIcon.setVisibility(View.GONE);
            }

            int resId;
            // Only is_staff equal to 2 gets the consultant picture. Otherwise sex 1 gives the male
            // picture and every other value gives the female one.
            if (!TextUtils.equals(isStaff, "2")) {
                resId = sex == 1 ? R.drawable.default_header_male : R.drawable.default_header_female;
            } else {
                resId = R.drawable.default_header_consultant;
            }
            // Set before loading so a recycled row doesn't show another author's picture; the same
            // id is also passed to loadImage.
            holder.avatar.setImageResource(resId);
            String usrId = cursor.getString(cursor.getColumnIndex("user_id"));
            holder.avatar.setTag(usrId);
            holder.name.setTag(usrId);
            if(imageLoader != null){

                String photoPath =  cursor.getString(cursor.getColumnIndex("head_icon"));
                // An empty path or the text null leaves the default avatar in place.
                if(!TextUtils.isEmpty(photoPath) && !photoPath.equals("null")){
                    String photoName = CommonUtils.getFileName(photoPath);
                    String photoFile = PathConfig.picDir + photoName;
                    imageLoader.loadImage(photoPath,holder.avatar,avatarSize,avatarSize,photoFile,resId, 3);
                }
            }

            long createTime = cursor.getLong(cursor.getColumnIndex("create_time"));
            holder.time.setText(CommonUtils.getTimeAgo(createTime));

            String summary = cursor.getString(cursor.getColumnIndex("summary"));

            // Empty summaries and ones starting with an img tag are both shown as [图片].
            if (TextUtils.isEmpty(summary) || summary.startsWith("<img")) {
                summary = "[" + "图片" + "]";
            }
            SpannableString msp = ContentSpanUtil.toSpannable(context, summary);
            holder.content.setMText(msp);

            int praiseSize = cursor.getInt(cursor.getColumnIndex("praise_size"));
            // The count view shows praise_size, not a view count.
            holder.viewCount.setText(String.valueOf(praiseSize));
        }
    }

    private static class QuestionViewHolder{
        ImageView avatar;
        TextView name;
        TextView time;
        MTextView content;
        TextView viewCount;
        ImageView vipIcon;
    }
}
