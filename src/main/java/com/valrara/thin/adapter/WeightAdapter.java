/*
 * Lists weight readings from a cursor as a one-decimal weight and an HH:mm time, marking one row
 * as selected. The selection is a cursor position held in the adapter, and changing it redraws the
 * list.
 */
package com.valrara.thin.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.valrara.thin.R;
import com.valrara.thin.util.CommonUtils;

import java.text.SimpleDateFormat;

public class WeightAdapter extends BaseItemAdapter {
	
	private static class ViewHolder {
		TextView weight;
		TextView time;
		View selected;
	}
	/**
	 * Shows only hours and minutes. create_time is passed as a long and read as epoch
	 * milliseconds.
	 */
	private SimpleDateFormat timeFormat;
	/**
	 * Starts at 0, so the first row is marked until another position is set.
	 */
	private int selectedPosition;

	public WeightAdapter(Activity context, Cursor c) {
		super(context, c);
		layoutId = R.layout.fragment_choose_weight_item_layout;
		timeFormat = new SimpleDateFormat("HH:mm");
	}
	
	public void setSelectedPosition(int position) {
		// Redraws only when the position actually changes.
		if (selectedPosition != position) {
			selectedPosition = position;
			notifyDataSetChanged();
		}
	}

	@Override
	protected void bindItemView(View view, Context context, Cursor cursor) {
		if (cursor != null) {
			ViewHolder holder = (ViewHolder) view.getTag();
			double weight = cursor.getDouble(cursor.getColumnIndex("weight"));
			holder.weight.setText(String.valueOf(CommonUtils.roundOneDecimal(weight)));
			long createTime = cursor.getLong(cursor.getColumnIndex("create_time"));
			holder.time.setText(timeFormat.format(createTime));
			// The selection marker stays INVISIBLE rather than GONE, so every row keeps its space.
			holder.selected.setVisibility(selectedPosition == cursor.getPosition() ? View.VISIBLE : View.INVISIBLE);
		}
	}

	@Override
	protected void initViewHolder(View view) {
		ViewHolder holder = new ViewHolder();
		holder.weight = (TextView) view.findViewById(R.id.data_weight);
		holder.time = (TextView) view.findViewById(R.id.data_time);
		holder.selected = view.findViewById(R.id.data_weight_selected);
		view.setTag(holder);
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

}
