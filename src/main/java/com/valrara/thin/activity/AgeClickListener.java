/*
 * Butter Knife click listener created by the generated binder. Every click it receives goes to
 * onViewClicked, whatever the view.
 */
package com.valrara.thin.activity;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/**
 * Forwards debounced clicks from the view binder to MyDetailActivity.onViewClicked.
 */
class AgeClickListener extends DebouncingOnClickListener {
	/**
	 * The binder is kept, but only the activity is used when clicks are forwarded.
	 */
	final MyDetailActivity$$ViewBinder binder;
	final MyDetailActivity activity;

	AgeClickListener(
					MyDetailActivity$$ViewBinder binder,
					MyDetailActivity activity) {
		this.binder = binder;
		this.activity = activity;
	}

	@Override
	public void doClick(View view) {
		activity.onViewClicked(view);
	}
}
