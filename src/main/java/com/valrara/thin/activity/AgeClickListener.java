package com.valrara.thin.activity;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/**
 * Forwards debounced clicks from the view binder to MyDetailActivity.onViewClicked.
 */
class AgeClickListener extends DebouncingOnClickListener {
	final MyDetailActivity$$ViewBinder binder;
	final MyDetailActivity activity;

	AgeClickListener(
					MyDetailActivity$$ViewBinder activityviewbinder,
					MyDetailActivity publicClass) {
		binder = activityviewbinder;
		activity = publicClass;
	}

	@Override
	public void doClick(View view) {
		activity.onViewClicked(view);
	}
}
