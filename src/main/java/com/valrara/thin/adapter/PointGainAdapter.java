/*
 * Binds point gain rows, each showing a description, a date and a signed price. The constructor
 * keeps the activity as a public context field.
 */
package com.valrara.thin.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.valrara.thin.R;
import com.valrara.thin.util.CommonUtils;

public class PointGainAdapter extends BaseItemAdapter {

	public Context context;

	public PointGainAdapter(Activity activity, Cursor c) {
		super(activity, c);
		this.context = activity;
		this.layoutId = R.layout.fragment_point_gain_item_layout;
	}

	@Override
	protected void initViewHolder(View convertView) {
		PointGainViewHolder holder = new PointGainViewHolder();
		holder.descView = (TextView) convertView.findViewById(R.id.tv_desc);
		holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
		holder.priceView = (TextView) convertView.findViewById(R.id.tv_price);
		convertView.setTag(holder);
	}

	@Override
	protected void bindItemView(View view, final Context context, final Cursor cursor) {
		if (cursor != null) {
			PointGainViewHolder holder = (PointGainViewHolder) view.getTag();

			String desc = cursor.getString(cursor.getColumnIndex("description"));
			long createdAt = cursor.getLong(cursor.getColumnIndex("created_at"));
			int price = cursor.getInt(cursor.getColumnIndex("price"));

			// A created_at of 0 leaves the time view's text unchanged.
			if (createdAt != 0) {
				holder.timeView.setText(CommonUtils.formatDefaultDate(createdAt));
			}
			holder.descView.setText(desc);
			// Positive values get an explicit "+", for example 30 becomes "+30". Zero and negative
			// values use their plain text, so -5 stays "-5" and 0 stays "0".
			if(price > 0){
				holder.priceView.setText("+" + price);
			}else{
				holder.priceView.setText(String.valueOf(price));
			}
		}
	}

	private static class PointGainViewHolder {
		TextView timeView;
		TextView descView;
		TextView priceView;
	}
}
