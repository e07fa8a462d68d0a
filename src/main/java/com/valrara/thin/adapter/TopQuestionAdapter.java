/*
 * Binds top question rows from a cursor into list items showing a styled title, the first reply
 * and its praise count. initViewHolder caches the three views as the item's tag. bindItemView
 * fills them from the title, reply_content1 and praise_size columns and builds the styled text
 * through ContentSpanUtil.
 */
package com.valrara.thin.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.valrara.thin.R;
import com.valrara.thin.util.ContentSpanUtil;
import com.valrara.thin.widget.MTextView;

/**
 * 顶级问题列表的适配器
 *
 */
public class TopQuestionAdapter extends BaseItemAdapter {

    public TopQuestionAdapter(Activity activity, Cursor cursor) {
        super(activity, cursor);
        this.layoutId = R.layout.fragment_top_question_layout;
    }

    @Override
    protected void initViewHolder(View view) {
        TopQuestionViewHolder holder = new TopQuestionViewHolder();
        holder.title = (TextView)view.findViewById(R.id.tv_title);
        holder.viewSize = (TextView)view.findViewById(R.id.tv_view_size);
        holder.content = (MTextView)view.findViewById(R.id.tv_content);
        view.setTag(holder);
    }

    @Override
    protected void bindItemView(View view, Context context, Cursor cursor) {
        if(cursor != null){
            TopQuestionViewHolder holder = (TopQuestionViewHolder)view.getTag();

            // createSpan receives the target TextView along with the raw title.
            CharSequence title = ContentSpanUtil.createSpan(context,
                    cursor.getString(cursor.getColumnIndex("title")),holder.title);
            holder.title.setText(title);

            String replyContent = cursor.getString(cursor.getColumnIndex("reply_content1"));
            // An empty or null reply shows a placeholder in the content view, and praise_size is
            // read only when a reply exists.
            if(TextUtils.isEmpty(replyContent)){//没有回复时隐藏点赞数
                holder.content.setMText("暂时还没有回答哦");
                holder.viewSize.setVisibility(View.GONE);
            }else{
                holder.viewSize.setVisibility(View.VISIBLE);
                SpannableString contentSpan = ContentSpanUtil.createSpannableString(this.context, replyContent);
                holder.content.setMText(contentSpan);
                // The praise count is shown as stored, without parsing.
                holder.viewSize.setText(cursor.getString(cursor.getColumnIndex("praise_size")));
            }
        }
    }

    private static class TopQuestionViewHolder {
        TextView title;
        TextView viewSize;
        MTextView content;
    }

}
