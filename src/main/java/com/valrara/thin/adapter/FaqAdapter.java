/*
 * Lists FAQ entries from a cursor. Each entry has a title bar that toggles a reply panel and
 * rotates an arrow icon. The open state of each row lives in the expanded array, indexed by cursor
 * position and shared with FaqToggleListener, which flips it on title clicks. bindItemView redraws
 * each recycled view from that array. getCount resizes the arrays to the row count.
 */
package com.valrara.thin.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrara.thin.R;

public class FaqAdapter extends BaseItemAdapter {
	/**
	 * Both arrays are indexed by cursor position. shown becomes true the first time a row is
	 * opened and is not cleared here.
	 */
	boolean[] expanded;
	boolean[] shown;
	private final int animDuration = 180;
	Animation expandAnimation;
	Animation collapseAnimation;

	public FaqAdapter(Activity activity, Cursor cursor) {
		super(activity, cursor);
		layoutId = R.layout.activity_faq_item_layout;
		// The arrays start with room for 9 rows. getCount replaces both when the real count
		// differs.
		expanded = new boolean[9];
		shown = new boolean[9];
		// Rotates the arrow half a turn about its centre, and fill-after holds it at -180 after
		// the 180 ms run. The collapse animation turns it back. One instance of each animation is
		// shared by all rows.
		expandAnimation = new RotateAnimation(0, -180,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		expandAnimation.setDuration(animDuration);
		expandAnimation.setFillAfter(true);
		collapseAnimation = new RotateAnimation(-180, 0,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		collapseAnimation.setDuration(animDuration);
		collapseAnimation.setFillAfter(true);
	}

	@Override
	public int getCount() {
		int count = super.getCount();
		// A different size discards every row's state, so all entries reopen collapsed. An equal
		// count keeps the old flags even if the rows themselves changed.
		if (expanded.length != count) {
			expanded = new boolean[count];
			shown = new boolean[count];
		}
		return count;
	}

	@Override
	protected void initViewHolder(View convertView) {
		FaqViewHolder holder = new FaqViewHolder();
		holder.titleView = (TextView) convertView.findViewById(R.id.faq_title);
		holder.contentView = (TextView) convertView
				.findViewById(R.id.faq_content);
		holder.openIcon = (ImageView) convertView.findViewById(R.id.faq_open);
		holder.titleLayout = convertView.findViewById(R.id.faq_title_layout);
		holder.detailLayout = convertView.findViewById(R.id.faq_detail_layout);
		// One listener is attached per created view. It reads the row's holder and position from
		// the tags set in bindItemView.
		holder.titleLayout.setOnClickListener(new FaqToggleListener(this));
		convertView.setTag(holder);
	}

	@Override
	protected void bindItemView(View convertView, Context context, Cursor cursor) {
		FaqViewHolder holder = (FaqViewHolder) convertView.getTag();
		if (cursor != null) {
			int position = cursor.getPosition();
			holder.titleView.setText(cursor.getString(cursor
					.getColumnIndex("title")));
			holder.contentView.setText(cursor.getString(cursor
					.getColumnIndex("reply")));
			holder.detailLayout.setVisibility(expanded[position] ? View.VISIBLE
					: View.GONE);
			// A recycled icon may still hold another row's arrow angle; reset it to this row's state.
			holder.openIcon.clearAnimation();
			if (expanded[position]) {
				// A zero-length rotation places the arrow at its expanded angle at once, with no
				// visible motion.
				Animation heldAnimation = new RotateAnimation(0, -180,
						Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
						0.5f);
				heldAnimation.setDuration(0);
				heldAnimation.setFillAfter(true);
				holder.openIcon.startAnimation(heldAnimation);
			}
			// Stores the holder and position on the clickable title so the shared listener knows
			// which row and which views to toggle.
			holder.titleLayout.setTag(holder);
			holder.titleLayout.setTag(R.id.position, position);
		}
	}

	static class FaqViewHolder {
		public TextView titleView;
		public TextView contentView;
		public ImageView openIcon;
		public View titleLayout;
		public View detailLayout;

		private FaqViewHolder() {
		}
	}
}
