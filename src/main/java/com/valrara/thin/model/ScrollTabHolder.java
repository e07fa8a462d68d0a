/*
 * Callbacks for pages that report list scroll events with their page index and accept scroll
 * adjustments.
 */
package com.valrara.thin.model;

import android.widget.AbsListView;

public interface ScrollTabHolder {
    void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int pagePosition);
    void setListPosition(int position);
    void adjustScroll(int scrollHeight);
}
