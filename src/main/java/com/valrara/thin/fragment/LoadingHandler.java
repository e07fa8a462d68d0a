/*
 * Handler for SearchTopicFragment: once the empty view exists, any message clears the current
 * results with onNoData, puts the empty view in the loading state and refreshes.
 */
package com.valrara.thin.fragment;

import android.os.Handler;
import android.os.Message;

import com.valrara.thin.widget.EmptyView;

class LoadingHandler extends Handler {

	final SearchTopicFragment fragment;

	LoadingHandler(SearchTopicFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void handleMessage(Message msg) {
		if (fragment.emptyView != null) {
			fragment.onNoData();
			fragment.emptyView.setStateLoading(
					EmptyView.State.LOADING, "loading");
			fragment.refresh();
		}
	}
}
