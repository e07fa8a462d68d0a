/*
 * Handler that, for any message it receives, tells the search fragment it has no data and then
 * refreshes it.
 */
package com.valrara.thin.fragment;

import android.os.Handler;
import android.os.Message;

class RefreshHandler extends Handler {
	final SearchFragment owner;
	RefreshHandler(SearchFragment searchFragment) {
		this.owner = searchFragment;
	}

	@Override
	public void handleMessage(Message msg) {
		owner.onNoData();
		owner.refresh();
	}
}
