/*
 * Shows feedback entries from a cursor on alternating background colors. Each row has the question
 * with a styled prefix, an optional reply and a formatted time. When a row has an image url, a
 * clickable link is appended to the question text and the url is kept as the question view's tag.
 * LinkSpan passes taps to ImageLinkClickListener, which reads that tag to open the image screen.
 */
package com.valrara.thin.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.TextView;

import com.valrara.thin.R;
import com.valrara.thin.ThinApp;
import com.valrara.thin.util.CommonUtils;
import com.valrara.thin.util.image.BitmapCache;

public class FeedbackAdapter extends BaseItemAdapter {

    private int headWidth;

    private BitmapCache imageHelper;
    
    private int highlightColor;
    private int normalColor;

    /**
     * One listener is shared by every row. It tells rows apart through the tapped view's tag.
     */
    View.OnClickListener spanClickListener = new ImageLinkClickListener(this);
	public FeedbackAdapter(Activity activity, Cursor cursor) {
		super(activity, cursor);
		layoutId = R.layout.fragment_feedback_item_layout;
		headWidth = activity.getResources().getDimensionPixelOffset(R.dimen.staff_item_head_width);
		imageHelper = ((ThinApp) activity.getApplicationContext()).getCache();
        initLoader(activity, imageHelper);
        highlightColor =   activity.getResources().getColor(R.color.white);
        normalColor =   activity.getResources().getColor(R.color.bg_setting);
	}

	@Override
	protected void initViewHolder(View convertView) {
		FeedbackViewHolder holder = new FeedbackViewHolder();
        holder.questionView = (TextView) convertView.findViewById(R.id.question_content);
        holder.replyView = (TextView) convertView.findViewById(R.id.reply_content);

        holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
		convertView.setTag(holder);
	}
	@Override
	protected void bindItemView(View view, Context context, Cursor cursor) {
        if (cursor != null) {
            // Odd positions use white and even positions use the settings background. For example,
            // position 3 is white and position 4 is not.
            view.setBackgroundColor(cursor.getPosition()%2==1?highlightColor:normalColor);
        	FeedbackViewHolder holder = (FeedbackViewHolder) view.getTag();
        	String imageUrl = cursor.getString(cursor
                    .getColumnIndex("image"));
        	if(TextUtils.isEmpty(imageUrl)) {
                // A text appearance span over the first three characters styles the prefix label
                // and its colon.
                String content = "提问:    "+cursor.getString(cursor
                        .getColumnIndex("feedback_content"));
                // Converts before any spans are placed. The conversion keeps the length, so the
                // fixed offsets below still point at the right characters.
                content = toHalfWidth(content);
                SpannableString ss = new SpannableString(content);

                TextAppearanceSpan tas = new TextAppearanceSpan(activity, R.style.style1);
                ss.setSpan(tas, 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.questionView.setText(ss, TextView.BufferType.SPANNABLE);

                // Clears the tag so a recycled view that last showed an image row does not keep a
                // stale url.
                holder.questionView.setTag(null);
            } else {
                String question = cursor.getString(cursor.getColumnIndex("feedback_content"));
                String content = "提问:    "+question+"  查看图片";
                content = toHalfWidth(content);
                SpannableString ss = new SpannableString(content);
                TextAppearanceSpan tas = new TextAppearanceSpan(activity, R.style.style1);
                ss.setSpan(tas,0,3,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The link span covers the last four characters, which are the appended link
                // label. These offsets depend on that label staying four characters long.
                int start = ss.length() - 4;
                int end  = ss.length();
                ss.setSpan(new LinkSpan(spanClickListener), start,end,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.questionView.setText(ss, TextView.BufferType.SPANNABLE);

                holder.questionView.setTag(imageUrl);
                // Without a link movement method, the clickable span would not receive taps.
                holder.questionView.setMovementMethod(LinkMovementMethod.getInstance());
            }

            String replyContent = cursor.getString(cursor
                    .getColumnIndex("reply_content"));
            // An empty or null reply hides the reply view, so unanswered feedback shows only the
            // question and time.
            if(TextUtils.isEmpty(replyContent)) {
                holder.replyView.setVisibility(View.GONE);
            } else {
                holder.replyView.setVisibility(View.VISIBLE);
                holder.replyView.setText("回复："+replyContent);
            }

        	holder.timeView.setText(CommonUtils.formatDefaultDate(cursor.getLong(cursor
                    .getColumnIndex("feedback_time"))));

        }
    }




	private static class FeedbackViewHolder {
        public TextView questionView;
        public TextView replyView;
        public TextView timeView;
    }

    /**
     * The class is an inner class so updateDrawState can reach the adapter's activity for colors.
     * A click passes the tapped TextView to the listener, and that view's tag holds the image url.
     */
    class LinkSpan extends ClickableSpan {
        private final View.OnClickListener listener;
        public LinkSpan(View.OnClickListener listener){
            this.listener = listener;
        }
        @Override
        public void onClick(View widget) {
            if(listener!=null){
                listener.onClick(widget);
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(activity.getResources().getColor(R.color.theme_color));// 设置颜色
            ds.setUnderlineText(false);// 设置不显示下划线
            ds.bgColor = activity.getResources().getColor(R.color.transparent);
        }

    }

    /**
     * Maps the ideographic space U+3000 to an ASCII space. Each character strictly between U+FF00
     * and U+FF5F moves down by 65248 to its ASCII form; for example, U+FF21 becomes U+0041, 'A'.
     * Other characters stay the same, so the length never changes.
     */
    public static String toHalfWidth(String str) {
        char[] c = str.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if(c[i]=='\u3000')
                c[i] = ' ';
            else if(c[i]>'\uFF00'&& c[i] <'\uFF5F')
                c[i] = (char) (c[i] - 65248);
        }
        return new String(c);
    }

}
