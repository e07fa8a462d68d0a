/*
 * Binds cursor rows to a two-line list item: the title shows the item_pic column and the subtitle
 * shows the point column, both as plain text. Views are looked up once in initViewHolder and
 * reused through the view tag.
 */
package com.valrara.thin.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.valrara.thin.R;

public class MissionDailyAdapter extends BaseItemAdapter {

    public MissionDailyAdapter(Activity mIndicatorActivity, Cursor mCursor) {
        super(mIndicatorActivity, mCursor);
        layoutId = R.layout.mission_daily_item;
    }

    private static class MissionDailyViewHolder {
        private TextView titleView;
        private TextView subtitleView;
    }

    @Override
    protected void initViewHolder(View parentView) {
        MissionDailyViewHolder holder = new MissionDailyViewHolder();
        holder.titleView = (TextView) parentView
                .findViewById(R.id.tv_title);
        holder.subtitleView = (TextView) parentView
                .findViewById(R.id.tv_sub_title);
        parentView.setTag(holder);
    }

    @Override
    protected void bindItemView(View parentView, Context context, Cursor cursor) {
        // A null cursor leaves the view as it was; the tag must hold the holder stored by
        // initViewHolder or the cast fails.
        if (cursor != null) {
            MissionDailyViewHolder holder = (MissionDailyViewHolder) parentView
                    .getTag();
            holder.titleView.setText(cursor
                    .getString(cursor.getColumnIndex("item_pic")));
            holder.subtitleView.setText(cursor
                    .getString(cursor.getColumnIndex("point")));
        }
    }

}
