/*
 * Turns topic rows from a database cursor into list items showing the author, avatar, VIP badge,
 * first image, relative time, like count, content with a tappable hashtag range, and up to three
 * reply previews. initViewHolder caches each row's views in a ViewHolder stored as the item view's
 * tag and makes this adapter their click listener. bindItemView reads that holder back, fills it
 * from the current cursor row and writes the ids and positions that onClick later reads from view
 * tags. The touch listener, the color spans and the name span are single instances shared by every
 * row.
 */
package com.valrara.thin.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrara.thin.R;
import com.valrara.thin.ThinApp;
import com.valrara.thin.action.TopicActions;
import com.valrara.thin.activity.GroupDetailActivity;
import com.valrara.thin.activity.PersonDetailNewActivity;
import com.valrara.thin.config.PathConfig;
import com.valrara.thin.util.CommonUtils;
import com.valrara.thin.util.ContentSpanUtil;
import com.valrara.thin.util.DialogUtils;

public class TopicCursorAdapter extends BaseItemAdapter implements View.OnClickListener {
    /**
     * Created lazily in initViewHolder at two thirds of the content text size, so 42px content
     * text gives a 28px span.
     */
    private AbsoluteSizeSpan textSizeSpan;
    @SuppressLint({"ClickableViewAccessibility"})
    private View.OnTouchListener touchListener = (view, event) -> {
        TextView widget = (TextView) view;
        CharSequence text = widget.getText();
        boolean ret = false;
        // Wraps the current text so its ClickableSpans can be queried at the touched offset.
        Spannable buffer = Spannable.Factory.getInstance().newSpannable(text);
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            // Subtracting total padding and adding scroll turns view coordinates into layout
            // coordinates, so a touch at x=50 with 16px left padding and no scroll gives 34.
            float x = event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
            float y = event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical((int) y);
            int off = layout.getOffsetForHorizontal(line, x);
            // Start and end are both the touched offset, so only spans covering that character
            // match, and only the first one is fired.
            ClickableSpan[] links = buffer.getSpans(off, off, ClickableSpan.class);
            if (links.length != 0) {
                ret = true;
                if (action == MotionEvent.ACTION_UP) {
                    links[0].onClick(widget);
                }
            }
        }
        // False for moves, cancels and taps outside any span, so the TextView's normal touch
        // handling still runs.
        return ret;
    };
    /**
     * Width and height the avatar is decoded at, derived in the constructor.
     */
    private int imageSize;
    private int themeColor;
    private int disabledColor;

    /**
     * One instance colors every reply nickname across all rows.
     */
    private ForegroundColorSpan themeColorSpan;
    private ForegroundColorSpan disabledColorSpan;
    /**
     * One instance serves every reply row because onClick reads the user id from the tag of the
     * tapped TextView rather than from the span.
     */
    private PersonNameSpan personNameSpan;

    public TopicCursorAdapter(Activity context, Cursor cursor) {
        super(context, cursor);
        this.layoutId = R.layout.fragment_topic_pre_view_layout;
        // Twice the head-width dimension minus 10 pixels, so a 60px dimension gives 110.
        this.imageSize = context.getResources().getDimensionPixelOffset(R.dimen.staff_item_head_width) * 2 - 10;
        // Gives the base class an image loader backed by the application cache; bindItemView skips
        // all image loading while imageLoader is null.
        this.initLoader(context, ((ThinApp) context.getApplicationContext()).getCache());
        Resources resources = context.getResources();
        this.themeColor = resources.getColor(R.color.theme_light_color);
        this.disabledColor = resources.getColor(R.color.preference_title_disabled);
        this.themeColorSpan = new ForegroundColorSpan(this.themeColor);
        this.disabledColorSpan = new ForegroundColorSpan(this.disabledColor);
        this.personNameSpan = new PersonNameSpan();
    }

    @Override
    public void onClick(View v) {
        // Each case reads back tags that bindItemView wrote on the clicked view.
        switch (v.getId()) {
            case R.id.ll_like:
                String topicId = (String) v.getTag();
                // On the like layout the R.id.position tag holds the praise_size string, not a
                // position.
                String praiseSize = (String) v.getTag(R.id.position);
                int liked = (int) v.getTag(R.id.liked);
                // A liked value of 1 unlikes, and any other value likes the topic locally.
                if (liked == 1) {
                    TopicActions.unlikeTopic(context, topicId, praiseSize);
                } else {
                    TopicActions.likeTopicLocally(context, topicId, praiseSize);
                }
                break;
            case R.id.person_icon:
            case R.id.tv_nick_name:
                String userId = (String) v.getTag();
                PersonDetailNewActivity.start(context, userId);
                break;
            case R.id.tv_share:
                // On the share text the default tag is the cursor position and R.id.position holds
                // the topic id, the reverse of the like layout's use of these keys.
                int position = (int)v.getTag();
                String topicId1 = (String) v.getTag(R.id.position);
                String imageUrl = null;
                String url;
                String content;
                // Moves the adapter's cursor back to the tapped row; if the move fails, nothing is
                // shared.
                if (mCursor != null && mCursor.moveToPosition(position)) {
                    try {
                        // Takes the text before the first ';', so "a.jpg;b.jpg" gives "a.jpg"; any
                        // exception, such as a null images column, leaves imageUrl null and the
                        // share still goes ahead.
                        imageUrl = mCursor.getString(mCursor.getColumnIndex("images")).split(";")[0];
                    } catch (Exception e) {
                    }
                    content = mCursor.getString(mCursor.getColumnIndex("content"));
                    url = mCursor.getString(mCursor.getColumnIndex("url"));
                    TopicActions.shareTopic(context, "", content, url, imageUrl, topicId1);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void initViewHolder(View itemView) {
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.personIcon = itemView.findViewById(R.id.person_icon);
        viewHolder.contentImage = itemView.findViewById(R.id.iv_image);
        viewHolder.vipIcon = itemView.findViewById(R.id.icon_vip);
        viewHolder.likeIcon = itemView.findViewById(R.id.iv_like);
        viewHolder.nickNameText = itemView.findViewById(R.id.tv_nick_name);
        viewHolder.timeText = itemView.findViewById(R.id.tv_time);
        viewHolder.contentText = itemView.findViewById(R.id.tv_content);
        viewHolder.reply1Text = itemView.findViewById(R.id.tv_reply1);
        viewHolder.reply2Text = itemView.findViewById(R.id.tv_reply2);
        viewHolder.reply3Text = itemView.findViewById(R.id.tv_reply3);
        // Content and reply texts get the touch listener so their nickname, hashtag and reply
        // spans respond to taps.
        viewHolder.reply1Text.setOnTouchListener(touchListener);
        viewHolder.reply2Text.setOnTouchListener(touchListener);
        viewHolder.reply3Text.setOnTouchListener(touchListener);
        viewHolder.likeCountText = itemView.findViewById(R.id.tv_like);
        viewHolder.shareText = itemView.findViewById(R.id.tv_share);
        viewHolder.replyLayout1 = itemView.findViewById(R.id.ll_reply_content1);
        viewHolder.replyLayout2 = itemView.findViewById(R.id.ll_reply_content2);
        viewHolder.replyLayout3 = itemView.findViewById(R.id.ll_reply_content3);
        viewHolder.likeLayout = itemView.findViewById(R.id.ll_like);
        viewHolder.contentText.setOnTouchListener(touchListener);
        itemView.setTag(viewHolder);
        // The same listener serves all four views; onClick tells them apart by view id.
        viewHolder.likeLayout.setOnClickListener(this);
        viewHolder.shareText.setOnClickListener(this);
        viewHolder.personIcon.setOnClickListener(this);
        viewHolder.nickNameText.setOnClickListener(this);
        // Sized from the first holder's content text and reused for every later row.
        if (textSizeSpan == null)
            textSizeSpan = new AbsoluteSizeSpan((int) (viewHolder.contentText.getTextSize() * 2 / 3));
    }

    @Override
    protected void bindItemView(View itemView, final Context context, Cursor cursor) {
        // A null cursor leaves the row's views as they were.
        if (cursor == null)
            return;
        ViewHolder viewHolder = (ViewHolder) itemView.getTag();

        String nickName = cursor.getString(cursor.getColumnIndex("nick_name"));
        String userId = cursor.getString(cursor.getColumnIndex("user_id"));

        // An empty nick_name falls back to the name column.
        if (TextUtils.isEmpty(nickName)) {
            nickName = cursor.getString(cursor.getColumnIndex("name"));
        }
        viewHolder.nickNameText.setText(nickName);

        int sex = cursor.getInt(cursor.getColumnIndex("sex"));
        String vipCode = cursor.getString(cursor.getColumnIndex("type"));
        // Type "t1" and "t2" pick the two badge images, and any other type hides the badge; every
        // branch sets visibility, so a badge from an earlier bind never stays.
        if (TextUtils.equals("t1", vipCode)) {
            viewHolder.vipIcon.setVisibility(View.VISIBLE);
            viewHolder.vipIcon.setImageResource(R.drawable.icon_vip);
        } else if (TextUtils.equals("t2", vipCode)) {
            viewHolder.vipIcon.setVisibility(View.VISIBLE);
            viewHolder.vipIcon.setImageResource(R.drawable.icon_vip_confirm);
        } else {
            viewHolder.vipIcon.setVisibility(View.GONE);
        }

        // Sex 1 gets the male placeholder; any other value, including 0, gets the female one.
        int defaultRes = sex == 1 ? R.drawable.default_header_male
                : R.drawable.default_header_female;

        // Placeholders are set before any load, so a row keeps them when its URL is empty, "null",
        // or the loader is absent.
        viewHolder.personIcon.setImageResource(defaultRes);
        viewHolder.contentImage.setImageResource(R.drawable.default_rectangle);


        if (imageLoader != null) {
            //load header
            String headIcon = cursor.getString(cursor.getColumnIndex("head_icon"));
            // Both an empty string and the literal text "null" count as no avatar.
            if (!TextUtils.isEmpty(headIcon) && !headIcon.equals("null")) {
                String name = CommonUtils.getFileName(headIcon);
                // The local cache path is the picture directory plus the file name taken from the
                // URL.
                String path = PathConfig.picDir + name;
                imageLoader.loadImage(headIcon, viewHolder.personIcon, imageSize, imageSize,
                        path, defaultRes,
                        3);
            }

            //load image
            String images = cursor.getString(cursor.getColumnIndex("images"));
            if (images != null) {
                String image;
                // Only the first ';'-separated image is shown.
                image = images.split(";")[0];
                if (!TextUtils.isEmpty(image) && !image.equals("null")) {
                    String name = CommonUtils.getFileName(image);
                    String path = PathConfig.picDir + name;
                    // The content image is requested at the screen width in both dimensions.
                    imageLoader.loadImage(image, viewHolder.contentImage,
                            PathConfig.screenWidth, PathConfig.screenWidth, path,
                            R.drawable.default_rectangle, 0);
                }
            }
        }

        long time = cursor.getLong(cursor.getColumnIndex("create_time"));
        viewHolder.timeText.setText(CommonUtils.getTimeAgo(time));

        String likeCount = cursor.getString(cursor.getColumnIndex("praise_size"));
        viewHolder.likeCountText.setText(likeCount);

        int liked = cursor.getInt(cursor.getColumnIndex("liked"));
        if (liked == 1) {
            viewHolder.likeIcon.setImageResource(R.drawable.icon_supported);
        } else {
            viewHolder.likeIcon.setImageResource(R.drawable.icon_support);
        }

        String content = cursor.getString(cursor.getColumnIndex("content"));
        String other = cursor.getString(cursor.getColumnIndex("other"));
        // The "other" column is stored as the content view's tag, and TopicTagSpan reads it back
        // as the group id to open.
        SpannableString spannableString = buildTopicSpannable(content, other);
        viewHolder.contentText.setText(spannableString);
        viewHolder.contentText.setTag(other);

        String reply1 = cursor.getString(cursor.getColumnIndex("reply_content1"));
        String reply2 = cursor.getString(cursor.getColumnIndex("reply_content2"));
        String reply3 = cursor.getString(cursor.getColumnIndex("reply_content3"));

        // An empty reply hides its whole layout; the second and third replies follow the same
        // steps as this first one.
        if (TextUtils.isEmpty(reply1)) {
            viewHolder.replyLayout1.setVisibility(View.GONE);
        } else {
            viewHolder.replyLayout1.setVisibility(View.VISIBLE);
            String replyNickName1 = cursor.getString(cursor.getColumnIndex("reply_nickname1"));
            // The stored nickname has the form "name::uid", so "abc::42" shows "abc" and tags the
            // reply view with "42" for PersonNameSpan; the tag is written only when a non-empty
            // uid follows the "::".
            String[] nnArr = replyNickName1 == null ? new String[0] : replyNickName1.split("::");
            if (nnArr.length > 0) {
                replyNickName1 = nnArr[0];
                if (nnArr.length > 1) {
                    String uid = nnArr[1];
                    if (!TextUtils.isEmpty(uid)) {
                        viewHolder.reply1Text.setTag(uid);
                    }
                }
            }
            // With no reply nickname, the topic author's name column is used.
            if (TextUtils.isEmpty(replyNickName1)) {
                replyNickName1 = cursor.getString(cursor.getColumnIndex("name"));
            }
            // Both spans cover the nickname and its colon, so "abc:" is spanned from 0 to 4 and
            // the reply body appended after it stays outside them.
            replyNickName1 += ":";
            SpannableStringBuilder ssb = new SpannableStringBuilder(replyNickName1);
            ssb.setSpan(themeColorSpan,
                    0,
                    replyNickName1.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.setSpan(personNameSpan,
                    0,
                    replyNickName1.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            viewHolder.reply1Text.setText(ssb);
            // The reply body is formatted by ContentSpanUtil, which receives the content view as
            // an argument.
            viewHolder.reply1Text.append(ContentSpanUtil.buildReplySpannable(context, reply1, viewHolder.contentText));
        }

        // Same steps as the first reply, applied to the second reply slot.
        if (TextUtils.isEmpty(reply2)) {
            viewHolder.replyLayout2.setVisibility(View.GONE);
        } else {
            viewHolder.replyLayout2.setVisibility(View.VISIBLE);
            String replyNickName2 = cursor.getString(cursor.getColumnIndex("reply_nickname2"));
            String[] nnArr = replyNickName2 == null ? new String[0] : replyNickName2.split("::");
            if (nnArr.length > 0) {
                replyNickName2 = nnArr[0];
                if (nnArr.length > 1) {
                    String uid = nnArr[1];
                    if (!TextUtils.isEmpty(uid)) {
                        viewHolder.reply2Text.setTag(uid);
                    }
                }
            }
            if (TextUtils.isEmpty(replyNickName2)) {
                replyNickName2 = cursor.getString(cursor.getColumnIndex("name"));
            }
            replyNickName2 += ":";
            SpannableStringBuilder ssb = new SpannableStringBuilder(replyNickName2);
            ssb.setSpan(themeColorSpan,
                    0,
                    replyNickName2.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.setSpan(personNameSpan,
                    0,
                    replyNickName2.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            viewHolder.reply2Text.setText(ssb);
            viewHolder.reply2Text.append(ContentSpanUtil.buildReplySpannable(context, reply2, viewHolder.contentText));
        }

        // Same steps as the first reply, applied to the third reply slot.
        if (TextUtils.isEmpty(reply3)) {
            viewHolder.replyLayout3.setVisibility(View.GONE);
        } else {
            viewHolder.replyLayout3.setVisibility(View.VISIBLE);
            String replyNickName3 = cursor.getString(cursor.getColumnIndex("reply_nickname3"));
            String[] nnArr = replyNickName3 == null ? new String[0] : replyNickName3.split("::");
            if (nnArr.length > 0) {
                replyNickName3 = nnArr[0];
                if (nnArr.length > 1) {
                    String uid = nnArr[1];
                    if (!TextUtils.isEmpty(uid)) {
                        viewHolder.reply3Text.setTag(uid);
                    }
                }
            }
            if (TextUtils.isEmpty(replyNickName3)) {
                replyNickName3 = cursor.getString(cursor.getColumnIndex("name"));
            }
            replyNickName3 += ":";

            SpannableStringBuilder ssb = new SpannableStringBuilder(replyNickName3);
            ssb.setSpan(themeColorSpan,
                    0,
                    replyNickName3.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.setSpan(personNameSpan,
                    0,
                    replyNickName3.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            viewHolder.reply3Text.setText(ssb);
            viewHolder.reply3Text.append(ContentSpanUtil.buildReplySpannable(context, reply3, viewHolder.contentText));
        }

        String topicId = cursor.getString(cursor.getColumnIndex("topic_id"));
        // These tags carry the topic id, like count and liked flag that onClick needs to like or
        // unlike without touching the cursor.
        viewHolder.likeLayout.setTag(topicId);
        viewHolder.likeLayout.setTag(R.id.position,
                cursor.getString(cursor.getColumnIndex("praise_size")));
        viewHolder.likeLayout.setTag(R.id.liked, cursor.getInt(cursor.getColumnIndex("liked")));
        // The share text keeps the cursor position so onClick can re-read images, content and url
        // for this row.
        viewHolder.shareText.setTag(cursor.getPosition());
        viewHolder.shareText.setTag(R.id.position, cursor.getString(cursor.getColumnIndex("topic_id")));
        viewHolder.personIcon.setTag(userId);
        viewHolder.nickNameText.setTag(userId);
    }

    /**
     * Builds the content text with a clickable hashtag range that covers everything from the first
     * '#' to the last '#' inclusive. "hi #run# go" has first=3 and last=7, so the span covers 3 to
     * 8. It takes this path when "other" is non-empty or the content holds the fixed hashtag
     * literal, and needs at least two '#'. Any other content goes to ContentSpanUtil.
     */
    private SpannableString buildTopicSpannable(String content, String other) {
        SpannableString spannableString;
        if (!TextUtils.isEmpty(other) && content.contains("#")) {
            int first = content.indexOf("#");
            int last = content.lastIndexOf("#");
            if (first != last) {
                spannableString = new SpannableString(content);
                TopicTagSpan topicTagSpan = new TopicTagSpan(content);
                spannableString.setSpan(topicTagSpan,
                        first,
                        last + 1,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                return spannableString;
            }
        }
        // This fixed hashtag gets the span even when "other" is empty. In that case the content
        // view's tag is empty, so a tap by a logged-in user opens nothing.
        if (content.contains("#示例万人减肥PK大赛#")) {
            int first = content.indexOf("#");
            int last = content.lastIndexOf("#");
            if (first != last) {
                spannableString = new SpannableString(content);
                TopicTagSpan topicTagSpan = new TopicTagSpan(content);
                spannableString.setSpan(topicTagSpan,
                        first,
                        last + 1,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                return spannableString;
            }
        }


        return ContentSpanUtil.buildContentSpannable(context, content);
    }

    /**
     * Holds the row's views after a single findViewById pass; it is stored as the item view's tag.
     */
    private static class ViewHolder {
        ImageView likeIcon;
        ImageView contentImage;
        ImageView personIcon;
        ImageView vipIcon;
        TextView nickNameText;
        TextView timeText;
        TextView contentText;
        TextView reply1Text;
        TextView reply2Text;
        TextView reply3Text;
        TextView likeCountText;
        TextView shareText;
        LinearLayout replyLayout1;
        LinearLayout replyLayout2;
        LinearLayout replyLayout3;
        LinearLayout likeLayout;
    }

    class PersonNameSpan extends ClickableSpan {
        @Override
        public void onClick(View widget) {
            // The tapped reply TextView carries the user id parsed from its reply nickname.
            String userId = (String) widget.getTag();
            PersonDetailNewActivity.start(context, userId);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(context.getResources().getColor(R.color.theme_color));
            ds.setUnderlineText(false);
            // A transparent background stops a highlight from being drawn behind the name.
            ds.bgColor = context.getResources().getColor(R.color.transparent);
        }
    }

    class TopicTagSpan extends ClickableSpan {
        String text;

        public TopicTagSpan(String text) {
            super();
            this.text = text;
        }

        @Override
        public void onClick(View widget) {
            // A logged-in user opens the group named by the content view's tag; anyone else gets a
            // confirm dialog whose listener is bound to this adapter.
            if (CommonUtils.isLoggedIn()) {
                String topicID = (String) widget.getTag();
                if (!TextUtils.isEmpty(topicID)) {
                    context.startActivity(new Intent(context, GroupDetailActivity.class)
                            .putExtra("groupID", topicID));
                }
            } else {
                DialogUtils.showConfirmDialog(context,
                        null,
                        "登录瘦啦，解锁更多精彩功能",
                        "取消",
                        "去登录",
                        new LoginDialogClickListener(TopicCursorAdapter.this));
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Uses the theme_light_color value loaded in the constructor, while PersonNameSpan
            // draws with the theme_color resource.
            ds.setColor(themeColor);
            ds.setUnderlineText(false);
        }
    }
}
