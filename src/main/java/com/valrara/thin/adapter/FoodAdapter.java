/*
 * Lists foods from a cursor with their names and calories per 100 g. First, last and middle rows
 * get different background drawables so the list reads as one grouped block.
 */
package com.valrara.thin.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.valrara.thin.R;

public class FoodAdapter extends BaseItemAdapter {

	public FoodAdapter(Activity activity, Cursor cursor) {
		super(activity, cursor);
		layoutId = R.layout.fragment_addfood_item_layout;
	}

	@Override
	protected void initViewHolder(View convertView) {
		FoodViewHolder holder = new FoodViewHolder();
		holder.nameView = (TextView) convertView.findViewById(R.id.food_name);
		holder.calView = (TextView) convertView.findViewById(R.id.food_cal);
		convertView.setTag(holder);
	}

	@Override
	protected void bindItemView(View view, Context context, Cursor cursor) {
		if (cursor != null) {
			FoodViewHolder holder = (FoodViewHolder) view.getTag();
			int position = cursor.getPosition();
			// Position 0 gets the top shape, count-1 gets the bottom shape and all others get the
			// middle one. A single row gets the top shape, because the first check matches.
			if (position == 0) {
				view.setBackgroundResource(R.drawable.bg_preference_top);
			} else if (position == cursor.getCount() - 1) {
				view.setBackgroundResource(R.drawable.bg_preference_bottom);
			} else {
				view.setBackgroundResource(R.drawable.bg_preference_middle);
			}
			holder.nameView.setText(cursor.getString(cursor
					.getColumnIndex("content")));
			// The calorie text is the record_content column followed by a fixed per-100 g unit
			// label.
			holder.calView.setText(cursor.getString(cursor
					.getColumnIndex("record_content")) + "千卡/100g");
		}
	}

	private static class FoodViewHolder {
		public TextView nameView;
		public TextView calView;
	}

}
