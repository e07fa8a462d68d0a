/*
 * Keeps a final reference to one list fragment and turns each XListView callback into the matching
 * call on it, with no checks or state of its own.
 */
package com.valrara.thin.fragment;

import com.valrara.thin.widget.XListView;

/**
 * Passes the list's pull-to-refresh and load-more to the fragment.
 */
class RefreshListenerAdapter implements XListView.IXListViewListener {

    final BaseListFragment fragment;

    RefreshListenerAdapter(BaseListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRefresh() {
        fragment.refresh();
    }

    @Override
    public void onLoadMore() {
        fragment.loadMore();
    }
}
