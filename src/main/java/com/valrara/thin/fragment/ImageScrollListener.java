/*
 * Scroll listener for the image picker's list. It shows a date label only during a fling and fills
 * it with the modification date of the image just after the first visible one.
 */
package com.valrara.thin.fragment;

import android.view.View;
import android.widget.AbsListView;

import com.valrara.thin.model.Image;
import com.valrara.thin.util.CommonUtils;

class ImageScrollListener implements AbsListView.OnScrollListener {

    final MultiImageSelectorFragment host;

    ImageScrollListener(MultiImageSelectorFragment host) {
        this.host = host;
    }


    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (host.timelineArea.getVisibility() == View.VISIBLE) {
            // Takes the item after the first visible one, clamped to the last index. With 10 items
            // and firstVisibleItem 9, next would be 10, so it becomes 9.
            int next = firstVisibleItem + 1;
            if (next == view.getAdapter().getCount()) {
                next = view.getAdapter().getCount() - 1;
            }
            Image item = (Image) view.getAdapter().getItem(next);

            if (item != null) {
                host.timelineArea.setText(CommonUtils.getFileModifiedDate(item.path));
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // A plain touch scroll changes nothing, so the label only appears once a fling starts and
        // stays until scrolling goes idle.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            host.timelineArea.setVisibility(View.GONE);
        } else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
            host.timelineArea.setVisibility(View.VISIBLE);
        }
    }
}
