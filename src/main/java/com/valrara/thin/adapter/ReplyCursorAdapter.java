/*
 * Binds each annotation row into a single text view and passes a row's quote data to a listener
 * when its reply button is tapped. initViewHolder attaches this adapter as the click listener once
 * for each inflated view. bindItemView rewrites the reply button's tags on every bind, so onClick
 * reads the row that a recycled view currently shows. Clicks do nothing until setReplyListener has
 * been called.
 */
package com.valrara.thin.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.valrara.thin.R;
import com.valrara.thin.util.CommonUtils;
import com.valrara.thin.util.ContentSpanUtil;

/**
 * Rows of a log's annotation thread (ThinContract.Annotation): "title: content  time", with a
 * reply button that quotes the row.
 */
public class ReplyCursorAdapter extends BaseItemAdapter implements View.OnClickListener {

    /**
     * Stays null until setReplyListener is called, and onClick checks for that.
     */
    private ReplyListener replyListener;

    public interface ReplyListener {
        void onQuoteClick(String quoteTag, String quoteId, String quoteName);
    }

    public ReplyCursorAdapter(Activity activity, Cursor cursor) {
        super(activity, cursor);
        layoutId = R.layout.fragment_reply_detail_layout;
    }

    public void setReplyListener(ReplyListener replyListener) {
        this.replyListener = replyListener;
    }

    @Override
    protected void initViewHolder(View view) {
        view.findViewById(R.id.tv_reply).setOnClickListener(this);
    }

    @Override
    protected void bindItemView(View view, Context context, Cursor cursor) {
        String title = cursor.getString(cursor.getColumnIndex("title"));
        String content = cursor.getString(cursor.getColumnIndex("content"));
        long time = cursor.getLong(cursor.getColumnIndex("create_time"));
        TextView textView = (TextView) view.findViewById(R.id.tv_reply1);
        // setText replaces whatever a recycled view showed before, and the next two lines append
        // to it.
        textView.setText(title + ": ");
        textView.append(ContentSpanUtil.getSpannable(context, content));
        textView.append("  " + CommonUtils.getTimeAgo(time));
        View replyButton = view.findViewById(R.id.tv_reply);
        // The keyed tags hold the quoted user name and the row id, and the plain tag holds the
        // title.
        replyButton.setTag(R.id.reply_name, cursor.getString(cursor.getColumnIndex("quote_user_name")));
        replyButton.setTag(R.id.reply_reply_id, cursor.getString(cursor.getColumnIndex("id")));
        replyButton.setTag(title);
    }

    @Override
    public void onClick(View v) {
        if (replyListener != null) {
            // The plain tag is passed as quoteTag, so the listener gets the row's title, then its
            // id, then its user name.
            replyListener.onQuoteClick((String) v.getTag(), (String) v.getTag(R.id.reply_reply_id),
                    (String) v.getTag(R.id.reply_name));
        }
    }
}
