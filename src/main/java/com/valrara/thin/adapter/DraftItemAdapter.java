/*
 * Binds draft rows from a cursor into a row view showing a title, the content and a relative time.
 * initViewHolder finds the three text views once and stores them in the view's tag. bindItemView
 * later reads that holder back for each row, so every view passed to bindItemView must first have
 * gone through initViewHolder.
 */
package com.valrara.thin.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.valrara.thin.R;
import com.valrara.thin.util.ContentSpanUtil;
import com.valrara.thin.util.CommonUtils;

public class DraftItemAdapter extends BaseItemAdapter {


    public DraftItemAdapter(Activity activity, Cursor c) {
        super(activity, c);
        // layoutId is assigned after super returns, so the value set here replaces whatever the
        // base constructor left in it.
        layoutId = R.layout.fragment_draft_item_layout;

    }

    @Override
    protected void initViewHolder(View convertView) {
        DraftViewHolder holder = new DraftViewHolder();
        holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
        holder.contentView = (TextView) convertView.findViewById(R.id.tv_content);
        holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
        convertView.setTag(holder);
    }

    @Override
    protected void bindItemView(View view, Context context, Cursor cursor) {
        if(cursor != null) {
            DraftViewHolder holder = (DraftViewHolder) view.getTag();

            String title = cursor.getString(cursor.getColumnIndex("title"));
            String content = cursor.getString(cursor.getColumnIndex("content"));

            // An empty or null title shows a fixed placeholder string instead of running null
            // through the span conversion; content follows the same rule below.
            if(TextUtils.isEmpty(title)){
                holder.titleView.setText("未知标题");
            }else{
                holder.titleView.setText(ContentSpanUtil.getSpannedText(context,title));
            }

            if(TextUtils.isEmpty(content)){
                holder.contentView.setText("未知内容");
            }else{
                holder.contentView.setText(ContentSpanUtil.getSpannedText(context,content));
            }



            // The created_at value is used as is and shown behind a fixed prefix string.
            long createdTime = cursor.getLong(cursor.getColumnIndex("created_at"));
            String timeString = "更新于" + CommonUtils.getTimeAgo(createdTime);

            holder.timeView.setText(timeString);
        }
    }

    private static class DraftViewHolder{
        TextView titleView;
        TextView contentView;
        TextView timeView;
    }
}
