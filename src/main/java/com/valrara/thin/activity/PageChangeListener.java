/*
 * Keeps MyPointActivity in step with swipes. When a page becomes selected, its index is stored as
 * the selected tab and the activity's radio buttons are refreshed. Scroll callbacks are ignored.
 */
package com.valrara.thin.activity;

import androidx.viewpager.widget.ViewPager;

class PageChangeListener implements ViewPager.OnPageChangeListener {
    final MyPointActivity activity;

    PageChangeListener(MyPointActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int page, float v1, int v2) {
    }

    @Override
    public void onPageSelected(int position) {
        activity.selectedTab = position;
        activity.updateRadioState();
    }
}
