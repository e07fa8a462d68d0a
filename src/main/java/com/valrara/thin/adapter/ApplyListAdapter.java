/*
 * Binds each cursor row to a two-line item showing a product name and the date of application.
 * initViewHolder stores the found views in a holder set as the view's tag, and bindItemView reads
 * that tag back, so a view must pass through initViewHolder before it is bound.
 */
package com.valrara.thin.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.valrara.thin.R;

import java.text.SimpleDateFormat;

public class ApplyListAdapter extends BaseItemAdapter {

	public ApplyListAdapter(Activity activity, Cursor cursor) {
		super(activity, cursor);
		this.layoutId = R.layout.adapter_apply_list_layout;
	}

	@Override
	protected void initViewHolder(View view) {
		ApplyListHolder holder = new ApplyListHolder();
		holder.nameView = (TextView) view.findViewById(R.id.apply_name_tv);
		holder.timeView = (TextView) view.findViewById(R.id.apply_time_tv);
		view.setTag(holder);
	}

	@Override
	protected void bindItemView(View view, Context context, Cursor cursor) {
		if (cursor != null) {
			ApplyListHolder holder = (ApplyListHolder) view.getTag();
			String nameStr = cursor.getString(cursor.getColumnIndex("product_name"));
			long issue_time = cursor.getLong(cursor.getColumnIndex("created_at"));
			// created_at is formatted as epoch milliseconds in the default time zone; a new
			// formatter is built for each row.
			String time = new SimpleDateFormat("yyyy年MM月dd日").format(issue_time);
			holder.nameView.setText(nameStr);
			holder.timeView.setText("申请时间: " + time);
		}
	}

	private static class ApplyListHolder {
		TextView nameView;
		TextView timeView;
	}

}
