/*
 * Binds point detail rows showing a description, a date, a signed amount and an order state. The
 * constructor keeps the activity as a public context, which bindItemView uses to look up state
 * colors. The price sign is turned around for display: positive values are shown as spending and
 * negative ones as income.
 */
package com.valrara.thin.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.valrara.thin.R;
import com.valrara.thin.util.CommonUtils;

public class PointDetailAdapter extends BaseItemAdapter {

	public Context context;

	public PointDetailAdapter(Activity activity, Cursor c) {
		super(activity, c);
		this.context = activity;
		this.layoutId = R.layout.fragment_point_detail_item_layout;
	}

	@Override
	protected void initViewHolder(View convertView) {
		PointDetailViewHolder holder = new PointDetailViewHolder();
		holder.descView = (TextView) convertView.findViewById(R.id.tv_desc);
		holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
		holder.priceView = (TextView) convertView.findViewById(R.id.tv_price);
		holder.stateView = (TextView) convertView.findViewById(R.id.tv_state);
		convertView.setTag(holder);
	}

	@Override
	protected void bindItemView(View view, final Context context, final Cursor cursor) {
		if (cursor != null) {
			PointDetailViewHolder holder = (PointDetailViewHolder) view.getTag();

			String desc = cursor.getString(cursor.getColumnIndex("description"));
			long createdAt = cursor.getLong(cursor.getColumnIndex("created_at"));
			int price = cursor.getInt(cursor.getColumnIndex("price"));
			int state = cursor.getInt(cursor.getColumnIndex("state"));

			// A created_at of 0 leaves the time view's text as it is.
			if (createdAt != 0) {
				holder.timeView.setText(CommonUtils.formatDefaultDate(createdAt));
			}
			holder.descView.setText(desc);

			//存在收入、支出两种
			if(price > 0){
				// A price of 50 is shown as "-50", and a price of -20 is shown as "+20". Zero is
				// shown as "0".
				holder.priceView.setText("-" + price);
			}else if(price < 0){
				holder.priceView.setText("+" + (-price));
			}else{
				holder.priceView.setText("0");
			}

			String stateString = "";
			// States 1, 2 and 3 each set their own label and color. Any other value, including 0,
			// sets empty text and leaves the text color as it is.
			if(state != 0){
				if(state == 1){
					stateString = "已下单";
					holder.stateView.setTextColor(this.context.getResources().getColor(R.color.color_state_payed));
				}else if(state == 2){
					stateString = "派送中";
					holder.stateView.setTextColor(this.context.getResources().getColor(R.color.color_state_sending));
				}else if(state == 3){
					stateString = "已签收";
					holder.stateView.setTextColor(this.context.getResources().getColor(R.color.color_state_done));
				}
			}
			holder.stateView.setText(stateString);
		}
	}

	private static class PointDetailViewHolder {
		TextView timeView;
		TextView descView;
		TextView priceView;
		TextView stateView;
	}
}
