/*
 * Builds each reply row as one rich text line: the clickable author name, an optional separator
 * and clickable quoted name, the reply content from ContentSpanUtil and a small grey relative
 * time, plus a reply button. Taps on the name spans reach the span classes through
 * ClickableSpanTouchListener, and those classes open PersonDetailNewActivity for the id stored in
 * the text view's tags. The reply button carries the author name, user id and reply id in tags and
 * hands them to the OnReplyActionListener. Quoted names missing from the cursor come from a map
 * fed by putQuoteName, and in competition mode side labels read from PrefsHelper are added to
 * names.
 */
package com.valrara.thin.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.valrara.thin.R;
import com.valrara.thin.action.UserManager;
import com.valrara.thin.activity.PersonDetailNewActivity;
import com.valrara.thin.config.PrefsHelper;
import com.valrara.thin.util.CommonUtils;
import com.valrara.thin.util.ContentSpanUtil;

import java.util.HashMap;
import java.util.Map;

public class ReplyDetailAdapter extends BaseItemAdapter implements
        View.OnClickListener {

    private OnReplyActionListener replyListener;
    private String competitionId;
    /**
     * Only the first constructor sets this and competitionId; the second leaves them false and
     * null, so no side labels are added.
     */
    private boolean competitionMode = false;

    /**
     * Created lazily from the first row's text size, then shared by every row's time segment.
     */
    private AbsoluteSizeSpan smallTextSpan;
    private View.OnTouchListener touchListener = new ClickableSpanTouchListener(this);

    private int themeColor;
    private int blackColor;
    private int disabledColor;

    /**
     * Span objects are created once and shared across rows. A span object can sit at only one
     * range in a given Spannable, because setting it again moves it, which is why the author and
     * the quoted name need the separate themeSpan and themeSpan2.
     */
    private ForegroundColorSpan blackSpan;
    private ForegroundColorSpan themeSpan;
    private ForegroundColorSpan themeSpan2;
    private ForegroundColorSpan disabledSpan;

    private NameClickSpan nameSpan;
    private QuoteClickSpan quoteSpan;
    /**
     * Maps an id to a fallback quoted name; bindItemView looks it up by quote_user_id.
     */
    private Map<String, String> quoteNames;

    public ReplyDetailAdapter(String competitionId, boolean competitionMode,
                              Activity activity, Cursor cursor) {
        super(activity, cursor);

        Resources res = activity.getResources();
        themeColor = res.getColor(R.color.theme_light_color);
        blackColor = res.getColor(R.color.default_text_black_color);
        disabledColor = res.getColor(R.color.preference_title_disabled);

        blackSpan = new ForegroundColorSpan(blackColor);
        themeSpan = new ForegroundColorSpan(themeColor);
        themeSpan2 = new ForegroundColorSpan(themeColor);
        disabledSpan = new ForegroundColorSpan(disabledColor);

        layoutId = R.layout.fragment_reply_detail_layout;

        nameSpan = new NameClickSpan();
        quoteSpan = new QuoteClickSpan();

        this.competitionMode = competitionMode;
        this.competitionId = competitionId;

        quoteNames = new HashMap<>();
    }

    /**
     * Same setup as the constructor above, without competition settings.
     */
    public ReplyDetailAdapter(Activity activity, Cursor cursor) {
        super(activity, cursor);

        Resources res = activity.getResources();
        themeColor = res.getColor(R.color.theme_light_color);
        blackColor = res.getColor(R.color.default_text_black_color);
        disabledColor = res.getColor(R.color.preference_title_disabled);

        blackSpan = new ForegroundColorSpan(blackColor);
        themeSpan = new ForegroundColorSpan(themeColor);
        themeSpan2 = new ForegroundColorSpan(themeColor);
        disabledSpan = new ForegroundColorSpan(disabledColor);

        layoutId = R.layout.fragment_reply_detail_layout;

        nameSpan = new NameClickSpan();
        quoteSpan = new QuoteClickSpan();

        quoteNames = new HashMap<>();
    }

    public interface OnReplyActionListener {
        void onReply(String replyName, String userId, String replyId);
    }

    private static class ReplyViewHolder {
        private TextView primaryTextView;
        private TextView replyButton;
    }

    class NameClickSpan extends ClickableSpan {

        @Override
        public void onClick(View widget) {
            // The tag is the author's user_id, set in bindItemView.
            String tag = (String) widget.getTag();
            PersonDetailNewActivity.start(context, tag);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Draws the linked text in theme_color with no underline and a transparent background.
            ds.setColor(context.getResources().getColor(R.color.theme_color));
            ds.setUnderlineText(false);
            ds.bgColor = context.getResources().getColor(R.color.transparent);
        }
    }

    class QuoteClickSpan extends ClickableSpan {

        @Override
        public void onClick(View widget) {
            // tag2 is the quoted user's id, written only when a quote segment exists; when it is
            // empty, the author's id is used instead.
            String tag = (String) widget.getTag();
            String tag2 = (String) widget.getTag(R.id.second_reply_id);
            if (TextUtils.isEmpty(tag2)) {
                PersonDetailNewActivity.start(context, tag);
            } else {
                PersonDetailNewActivity.start(context, tag2);
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(context.getResources().getColor(R.color.theme_color));
            ds.setUnderlineText(false);
            ds.bgColor = context.getResources().getColor(R.color.transparent);
        }
    }

    @Override
    protected void initViewHolder(View parentView) {
        ReplyViewHolder replyViewHolder = new ReplyViewHolder();
        replyViewHolder.primaryTextView = (TextView) parentView
                .findViewById(R.id.tv_reply1);
        replyViewHolder.replyButton = (TextView) parentView
                .findViewById(R.id.tv_reply);
        replyViewHolder.replyButton.setOnClickListener(this);
        replyViewHolder.primaryTextView.setOnTouchListener(touchListener);
        if (smallTextSpan == null) {
            // Two thirds of the text size in pixels, truncated; a 42 px text size gives 28 px.
            smallTextSpan = new AbsoluteSizeSpan((int) (2 * replyViewHolder.primaryTextView.getTextSize() / 3));
        }
        parentView.setTag(replyViewHolder);
    }

    /**
     * Entries are looked up by quote_user_id in bindItemView, so the first argument must be that
     * id for the fallback to find it; a repeated key replaces the earlier name.
     */
    public void putQuoteName(String replyId, String quoteUserName) {
        quoteNames.put(replyId, quoteUserName);
    }

    @Override
    protected void bindItemView(View parentView, Context context, Cursor cursor) {
        if (cursor != null) {
            ReplyViewHolder replyViewHolder = (ReplyViewHolder) parentView
                    .getTag();

            // nick_name is preferred; an empty one falls back to the name column.
            String userName = cursor.getString(cursor.getColumnIndex("nick_name"));
            if (TextUtils.isEmpty(userName)) {
                userName = cursor.getString(cursor
                        .getColumnIndex("name"));
            }
            String quoteUserName = cursor.getString(cursor
                    .getColumnIndex("quote_user_name"));
            String userId = cursor.getString(cursor
                    .getColumnIndex("user_id"));
            String quoteUserId = cursor.getString(cursor.getColumnIndex("quote_user_id"));
            // An empty quote_user_name or the literal text null triggers the map fallback. The
            // fallback yields null when quote_user_id is empty or has no entry, and then no quote
            // segment is built.
            if (TextUtils.isEmpty(quoteUserName) || TextUtils.equals("null", quoteUserName)) {
                if (!TextUtils.isEmpty(quoteUserId)) {
                    quoteUserName = quoteNames.get(quoteUserId);
                } else {
                    quoteUserName = null;
                }
            }

            // Side state is read from preferences under a key made of a fixed prefix,
            // competitionId and the user id. A value of 0 adds one fixed label, any other
            // non-empty value adds the other, and an empty value adds none.
            if (competitionMode) {
                String person_state_key = "prefs_competition_person_state" + competitionId + userId;
                String person_state = PrefsHelper.getString(this.context, person_state_key, "");
                if (!TextUtils.isEmpty(person_state)) {
                    if (TextUtils.equals(person_state, "0")) {
                        userName = userName + "(反方)";
                    } else {
                        userName = userName + "(正方)";
                    }
                }
                String quoteUserState_key = "prefs_competition_person_state" + competitionId + quoteUserId;
                String quoteUserState = PrefsHelper.getString(this.context, quoteUserState_key, "");
                // The quoted user gets a label only when a quoted name remains after the fallback.
                if (!TextUtils.isEmpty(quoteUserName) && !TextUtils.isEmpty(quoteUserState)) {
                    if (TextUtils.equals(quoteUserState, "0")) {
                        quoteUserName = quoteUserName + "(反方)";
                    } else {
                        quoteUserName = quoteUserName + "(正方)";
                    }
                }
            }

            String content = cursor.getString(cursor
                    .getColumnIndex("content"));
            String quoteId = cursor.getString(cursor
                    .getColumnIndex("quote_id"));

            String replyId = cursor.getString(cursor
                    .getColumnIndex("reply_id"));

            long timeLong = cursor.getLong(cursor
                    .getColumnIndex("create_time"));

            // Two leading spaces keep the relative time apart from the content appended before it.
            String timeString = "  " + CommonUtils.getTimeAgo(timeLong);

            SpannableStringBuilder sbuilder;
            // For example, userName Ann and quoteUserName Bo give an 11-character prefix: Ann, a
            // space, the two separator characters, a space, Bo, a colon and a space. themeSpan and
            // nameSpan cover 0 to 3, blackSpan covers 4 to 6 (the separator), and themeSpan2 and
            // quoteSpan cover 7 to 11 (Bo with its colon and space).
            if (!TextUtils.isEmpty(quoteUserName)) {
                String name = userName + " 回复 " + quoteUserName + ": ";
                sbuilder = new SpannableStringBuilder(name);

                sbuilder.setSpan(themeSpan, 0, userName.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                sbuilder.setSpan(nameSpan, 0, userName.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                sbuilder.setSpan(blackSpan,
                        userName.length() + 1, name.length() - quoteUserName.length() - 3,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                sbuilder.setSpan(themeSpan2,
                        name.length() - quoteUserName.length() - 2, name.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                sbuilder.setSpan(quoteSpan,
                        name.length() - quoteUserName.length() - 2, name.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                // Without a quote, the whole prefix, including the colon and space, is coloured
                // and clickable.
                String name = userName + ": ";
                sbuilder = new SpannableStringBuilder(name);

                sbuilder.setSpan(themeSpan, 0, name.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                sbuilder.setSpan(nameSpan, 0, name.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            replyViewHolder.primaryTextView.setText(sbuilder);
            // The plain view tag holds the author's id for NameClickSpan and serves as the
            // fallback for QuoteClickSpan.
            replyViewHolder.primaryTextView.setTag(userId);
            // second_reply_id is written only when a quote segment exists, and QuoteClickSpan is
            // attached only in that same case, so it does not read an id left from an earlier row.
            if (!TextUtils.isEmpty(quoteUserName)) {
                replyViewHolder.primaryTextView.setTag(R.id.second_reply_id, quoteUserId);
            }

            // The content and time are appended after setText, so the prefix spans stay at the
            // start of the text.
            replyViewHolder.primaryTextView.append(ContentSpanUtil.getSpannableForView(context, content, replyViewHolder.primaryTextView));

            sbuilder = new SpannableStringBuilder(timeString);
            sbuilder.setSpan(disabledSpan, 0,
                    timeString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The time segment is greyed by disabledSpan and shrunk by the shared smallTextSpan.
            sbuilder.setSpan(smallTextSpan, 0, timeString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            replyViewHolder.primaryTextView.append(sbuilder);

            replyViewHolder.replyButton.setTag(R.id.reply_name, userName);
            replyViewHolder.replyButton.setTag(R.id.reply_user_id, userId);
            replyViewHolder.replyButton.setTag(R.id.reply_reply_id, replyId);
            // The user's own replies get a hidden, disabled reply button; both states are set in
            // each branch because row views are reused.
            if (TextUtils.equals(UserManager.getUserId(), userId)) {
                replyViewHolder.replyButton.setVisibility(View.INVISIBLE);
                replyViewHolder.replyButton.setEnabled(false);
            } else {
                replyViewHolder.replyButton.setEnabled(true);
                replyViewHolder.replyButton.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setReplyListener(OnReplyActionListener replyListener) {
        this.replyListener = replyListener;
    }

    @Override
    public void onClick(View v) {
        try {
            String userId = (String) v.getTag(R.id.reply_user_id);
            String name = (String) v.getTag(R.id.reply_name);
            String replyId = (String) v.getTag(R.id.reply_reply_id);
            // Reads the tags written in bindItemView; any exception, including one from an unset
            // replyListener, is printed and the click is dropped.
            replyListener.onReply(name, userId, replyId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
