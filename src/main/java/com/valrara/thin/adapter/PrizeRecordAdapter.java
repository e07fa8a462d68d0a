/*
 * Binds prize records from a cursor, showing each prize's name, code and date. bindItemView copies
 * prize_time into a single Calendar held by the adapter. It then formats that Calendar's date with
 * a formatter fixed to the China locale, so rows share both objects instead of creating new ones
 * for each bind.
 */
package com.valrara.thin.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.valrara.thin.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class PrizeRecordAdapter extends BaseItemAdapter {

    private SimpleDateFormat dateFormat;
    /**
     * Shared by every bind call. Each bind sets its time before reading it, so no value carries
     * over from one row to the next.
     */
    private Calendar calendar = Calendar.getInstance();

    public PrizeRecordAdapter(Activity activity, Cursor c) {
        super(activity, c);
        this.activity = activity;
        layoutId = R.layout.fragment_prize_record_item_layout;
        dateFormat = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA);
    }

    @Override
    protected void initViewHolder(View convertView) {
        PrizeViewHolder holder = new PrizeViewHolder();
        holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
        holder.codeView = (TextView) convertView.findViewById(R.id.tv_code);
        holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
        convertView.setTag(holder);
    }

    @Override
    protected void bindItemView(View view, Context context, Cursor cursor) {
        if(cursor != null) {
            PrizeViewHolder holder = (PrizeViewHolder) view.getTag();

            String name = cursor.getString(cursor.getColumnIndex("prize_name"));
            String code = cursor.getString(cursor.getColumnIndex("prize_code"));
            long time   = cursor.getLong(cursor.getColumnIndex("prize_time"));
            // prize_time is taken as epoch milliseconds.
            calendar.setTimeInMillis(time);

            holder.nameView.setText(name);
            holder.codeView.setText(code);
            holder.timeView.setText(dateFormat.format(calendar.getTime()));

        }
    }

    private static class PrizeViewHolder{
        TextView nameView;
        TextView codeView;
        TextView timeView;
    }

}
