/*
 * Reacts to page selection in the group pager by updating the matching category tab view,
 * recording the new position on the activity and selecting the matching label; scrolling and
 * scroll-state events are ignored.
 */
package com.valrara.thin.activity;

import androidx.viewpager.widget.ViewPager;

class GroupPageListener implements ViewPager.OnPageChangeListener {

    final GroupActivity activity;

    GroupPageListener(GroupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // The guard skips a page that is already recorded, so the tab and label change only on a
        // real switch. updateCategoryItem runs before selectedPosition is overwritten.
        if (activity.selectedPosition != position) {
            activity.updateCategoryItem(activity.categoryLayout.getChildAt(position));
            activity.selectedPosition = position;
            activity.selectLabel(activity.labels.get(position));
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
