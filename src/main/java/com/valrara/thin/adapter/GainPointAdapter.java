/*
 * Binds each mission row from a cursor into a name, signed points and one of four status areas:
 * progress, finished, go-to-finish or a plain label. initViewHolder runs once per new row view. It
 * caches the row's views in a MissionHolder tag and attaches a go-to-finish listener. bindItemView
 * then reads the columns and chooses which area shows. Mission 10's progress takes precedence over
 * status, status 2 comes next, and the remaining rows are split by id.
 */
package com.valrara.thin.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrara.thin.R;

/**
 * Points mission list. Each row shows progress, finished, go-to-finish, unlimited or unfinished,
 * depending on mission id and status.
 */
public class GainPointAdapter extends BaseItemAdapter {

	public GainPointAdapter(Activity activity, Cursor cursor) {
		super(activity, cursor);
		this.layoutId = R.layout.fragment_gain_point_item_layout;
	}

	@Override
	protected void initViewHolder(View view) {
		// Runs once per new row view. The holder is kept in the view tag, so bindItemView skips
		// findViewById when the view is reused.
		MissionHolder holder = new MissionHolder();
		holder.nameView = (TextView) view.findViewById(R.id.tv_name);
		holder.priceView = (TextView) view.findViewById(R.id.tv_price);
		holder.finishView = (TextView) view.findViewById(R.id.tv_finish);
		holder.unlimitedView = (TextView) view.findViewById(R.id.tv_unlimited);
		holder.toFinishView = (TextView) view.findViewById(R.id.tv_to_finish);
		holder.timesView = (TextView) view.findViewById(R.id.mission_times);
		holder.maxTimesView = (TextView) view.findViewById(R.id.mission_max);
		holder.processingLayout = (LinearLayout) view.findViewById(R.id.ll_processing);
		// The listener is built with this adapter and stays with the recycled view. Which mission
		// it serves follows the tag set in bindItemView.
		holder.toFinishView.setOnClickListener(new ActivityLauncherClick(this));
		holder.unfinishView = (TextView) view.findViewById(R.id.tv_unfinish);
		view.setTag(holder);
	}

	@Override
	protected void bindItemView(View view, Context context, Cursor cursor) {
		MissionHolder holder = (MissionHolder) view.getTag();
		// When the cursor is null, the row keeps whatever it showed from its previous binding.
		if (cursor != null) {
			String name = cursor.getString(cursor.getColumnIndex("name"));
			int points = cursor.getInt(cursor.getColumnIndex("points"));
			int id = cursor.getInt(cursor.getColumnIndex("id"));
			int status = cursor.getInt(cursor.getColumnIndex("status"));
			int currentTimes = cursor.getInt(cursor.getColumnIndex("current_times"));
			int maxTimes = cursor.getInt(cursor.getColumnIndex("max_times"));
			// A max_times of 0 falls back to 10, so mission 10 with three completions shows 3/10.
			if (maxTimes == 0) {
				maxTimes = 10;
			}
			holder.nameView.setText(name);
			// The sign is always explicit for nonzero values: 5 gives "+5", −5 gives "-5", and 0
			// gives "0".
			if (points > 0) {
				holder.priceView.setText("+" + points);
			} else if (points < 0) {
				holder.priceView.setText("-" + Math.abs(points));
			} else {
				holder.priceView.setText(String.valueOf(points));
			}

			// Mission 10 shows a progress counter until current_times reaches max_times. After
			// that it falls through to the status checks.
			if (id == 10 && currentTimes < maxTimes) {
				// Every branch sets the price color and all the status views itself, because a
				// recycled row still shows the state from its last binding.
				holder.priceView.setTextColor(activity.getResources().getColor(R.color.default_point_color));
				holder.finishView.setVisibility(View.GONE);
				holder.unlimitedView.setVisibility(View.GONE);
				holder.unfinishView.setVisibility(View.GONE);
				holder.toFinishView.setVisibility(View.GONE);
				holder.processingLayout.setVisibility(View.VISIBLE);
				holder.timesView.setText(String.valueOf(currentTimes));
				holder.maxTimesView.setText("/" + maxTimes);
			} else if (status == 2) {
				holder.priceView.setTextColor(activity.getResources().getColor(R.color.theme_color));
				holder.processingLayout.setVisibility(View.GONE);
				holder.finishView.setVisibility(View.VISIBLE);
				holder.unlimitedView.setVisibility(View.GONE);
				holder.toFinishView.setVisibility(View.GONE);
				holder.unfinishView.setVisibility(View.GONE);
			} else {
				holder.priceView.setTextColor(activity.getResources().getColor(R.color.default_point_color));
				holder.finishView.setVisibility(View.GONE);
				holder.processingLayout.setVisibility(View.GONE);
				// Ids 20, 25 and 35 are the ones ActivityLauncherClick opens. The id is stored as
				// an Integer tag for that listener's cast.
				if (id == 25 || id == 20 || id == 35) {
					holder.toFinishView.setVisibility(View.VISIBLE);
					holder.unfinishView.setVisibility(View.GONE);
					holder.toFinishView.setTag(id);
					holder.unlimitedView.setVisibility(View.GONE);
				} else if (id == 45 || id == 50) {
					// Ids 45 and 50 show the unlimited label and no action button.
					holder.unfinishView.setVisibility(View.GONE);
					holder.toFinishView.setVisibility(View.GONE);
					holder.unlimitedView.setVisibility(View.VISIBLE);
				} else {
					// Any other unfinished mission shows just the unfinished label.
					holder.unlimitedView.setVisibility(View.GONE);
					holder.unfinishView.setVisibility(View.VISIBLE);
					holder.toFinishView.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Holds the views of one mission row, found once and kept in the row's tag.
	 */
	private static class MissionHolder {
		TextView nameView;
		TextView priceView;
		TextView finishView;
		TextView unlimitedView;
		TextView toFinishView;
		TextView unfinishView;
		TextView timesView;
		TextView maxTimesView;
		LinearLayout processingLayout;
	}
}
