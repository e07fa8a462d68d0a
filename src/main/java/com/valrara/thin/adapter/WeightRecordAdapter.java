/*
 * Lists weight records with the weight, the creation day and time, and a check mark, and keeps a
 * multi-selection of weight_id values. Tapping a row toggles its id in selectedIds, updates that
 * row's check mark at once and reports the whole list to OnSelectionChangedListener. setSelectable
 * and clearSelection only change state; visible rows reflect them on their next bindItemView.
 */
package com.valrara.thin.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrara.thin.R;
import com.valrara.thin.util.CommonUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class WeightRecordAdapter extends BaseItemAdapter implements View.OnClickListener {

    private OnSelectionChangedListener checkedListener;
    /**
     * Created on the first tap and passed as the same list object to the listener, so the listener
     * sees later changes.
     */
    private List<String> selectedIds;
    /**
     * Both formats use the default locale and time zone.
     */
    private SimpleDateFormat dayFormat;
    private SimpleDateFormat timeFormat;
    private boolean visible = false;

    public WeightRecordAdapter(Activity mIndicatorActivity, Cursor mCursor) {
        super(mIndicatorActivity, mCursor);
        layoutId = R.layout.fragment_data_manager_item_layout;
        dayFormat = new SimpleDateFormat("yyyy-MM-dd");
        timeFormat = new SimpleDateFormat("HH:mm");
    }

    private static class WeightViewHolder {

        private TextView weightView;
        private TextView dayView;
        private TextView timeView;
        private ImageView checkView;
        /**
         * Starts empty and is overwritten with the row's weight_id on each bind; onClick reads it
         * through the row's tag.
         */
        private String weightId = "";
    }

    public void setSelectable(boolean visible) {
        this.visible = visible;
    }

    @Override
    protected void initViewHolder(View parentView) {
        WeightViewHolder holder = new WeightViewHolder();
        holder.weightView = (TextView) parentView.findViewById(R.id.data_weight);
        holder.dayView = (TextView) parentView.findViewById(R.id.data_day);
        holder.timeView = (TextView) parentView.findViewById(R.id.data_time);
        holder.checkView = (ImageView) parentView.findViewById(R.id.data_check);
        parentView.setTag(holder);
    }

    @Override
    protected void bindItemView(View parentView, Context context, Cursor cursor) {
        if (cursor != null) {
            WeightViewHolder holder = (WeightViewHolder) parentView.getTag();

            double weight = cursor.getDouble(cursor.getColumnIndex("weight"));
            holder.weightView.setText(String.valueOf(CommonUtils.roundOneDecimal(weight)));
            long time = cursor.getLong(cursor.getColumnIndex("create_time"));
            // create_time is passed as a Long, which DateFormat.format(Object) treats as epoch
            // milliseconds.
            holder.dayView.setText(dayFormat.format(time));
            holder.timeView.setText(timeFormat.format(time));
            holder.weightId = cursor.getString(cursor.getColumnIndex("weight_id"));

            // The click listener is set whether or not check marks are shown, so taps change the
            // selection in both modes.
            parentView.setOnClickListener(this);
            // Activated marks a selected row; this is recomputed on every bind because row views
            // are reused.
            holder.checkView.setActivated(selectedIds != null && selectedIds.contains(holder.weightId));
            if (visible) {
                holder.checkView.setVisibility(View.VISIBLE);
            } else {
                holder.checkView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Does not redraw check marks or call the listener.
     */
    public void clearSelection() {
        if (selectedIds != null) {
            selectedIds.clear();
        }
    }

    @Override
    public void onClick(View v) {
        WeightViewHolder holder = (WeightViewHolder) v.getTag();
        if (selectedIds == null)
            selectedIds = new ArrayList<>();

        // Toggles membership, so an id is never in the list twice.
        if (selectedIds.contains(holder.weightId))
            selectedIds.remove(holder.weightId);
        else
            selectedIds.add(holder.weightId);

        holder.checkView.setActivated(selectedIds != null && selectedIds.contains(holder.weightId));

        if (checkedListener != null)
            checkedListener.onSelectionChanged(selectedIds);
    }

    /**
     * 设置数据项选中状态监听器
     */
    public void setCheckedListener(OnSelectionChangedListener listener) {
        this.checkedListener = listener;
    }

    /**
     * 数据项选中状态监听器
     */
    public interface OnSelectionChangedListener {

        void onSelectionChanged(List<String> selectedIds);
    }
}
