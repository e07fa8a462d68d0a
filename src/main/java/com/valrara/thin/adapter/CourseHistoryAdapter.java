/*
 * Shows one row per course history record: the course name, the start-to-end date range and the
 * accumulated weight loss. initViewHolder keeps the three text views in a holder on the row view.
 * bindItemView reads course_name, total_weight, start_time and end_time from the current cursor
 * row and formats both times with one formatter per adapter.
 */
package com.valrara.thin.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.valrara.thin.R;

import java.text.SimpleDateFormat;

/**
 * user course history adapter
 */
public class CourseHistoryAdapter extends BaseItemAdapter {
    private CheckedListener checkedListener;
    private SimpleDateFormat dateFormat;

    public CourseHistoryAdapter(Activity context, Cursor cursor) {
        super(context, cursor);
        layoutId = R.layout.fragment_course_history_item_layout;
        // The pattern is a four-digit year, month and day joined by dots. It is built once here
        // and reused for every bound row.
        dateFormat = new SimpleDateFormat("yyyy.MM.dd");
    }

    @Override
    protected void initViewHolder(View view) {
        CourseHistoryHolder holder = new CourseHistoryHolder();
        holder.nameText = (TextView) view.findViewById(R.id.tv_name);
        holder.timeText = (TextView) view.findViewById(R.id.tv_time);
        holder.weightText = (TextView) view.findViewById(R.id.tv_weight);
        view.setTag(holder);
    }

    @Override
    protected void bindItemView(View view, Context context, Cursor cursor) {

        if (cursor == null) {
            return;
        }
        CourseHistoryHolder holder = (CourseHistoryHolder) view.getTag();

        String courseName = cursor.getString(cursor.getColumnIndex("course_name"));
        String totalWeight = cursor.getString(cursor.getColumnIndex("total_weight"));

        // Both times are longs that format(Object) reads as epoch milliseconds in the device time
        // zone.
        long startTime = cursor.getLong(cursor.getColumnIndex("start_time"));
        long endTime = cursor.getLong(cursor.getColumnIndex("end_time"));
        String start = dateFormat.format(startTime);
        String end = dateFormat.format(endTime);

        holder.timeText.setText(start + "~" + end);
        holder.nameText.setText(courseName);

        // The weight is compared as text, so null, empty and exactly "0.0" give the unknown label,
        // while "0" or "0.00" are shown as values; "3.5" shows the label followed by 3.5 and the
        // jin unit.
        if(TextUtils.isEmpty(totalWeight) || TextUtils.equals("0.0",totalWeight)){
            holder.weightText.setText("累计降重:未知");
        }else {
            holder.weightText.setText("累计降重: " + totalWeight + "斤");
        }

    }


    public void setCheckedListener(CheckedListener checkedListener) {
        this.checkedListener = checkedListener;
    }

    private static class CourseHistoryHolder {
        TextView nameText, timeText, weightText;
    }

    public interface CheckedListener {
    }
}
