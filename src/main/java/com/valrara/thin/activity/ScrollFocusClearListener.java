/*
 * Scroll listener for LogPreferenceActivity's list. It clears focus from the view that holds it as
 * soon as the user starts dragging the list.
 */
package com.valrara.thin.activity;

import android.view.View;
import android.widget.AbsListView;

class ScrollFocusClearListener implements AbsListView.OnScrollListener {
    final LogPreferenceActivity activity;

    ScrollFocusClearListener(LogPreferenceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Only SCROLL_STATE_TOUCH_SCROLL triggers this; the idle and fling states do nothing.
        // Focus is cleared only if some view currently has it.
        if (AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL == scrollState) {
            View currentFocus = this.activity.getCurrentFocus();
            if (currentFocus != null) {
                currentFocus.clearFocus();
            }
        }

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
