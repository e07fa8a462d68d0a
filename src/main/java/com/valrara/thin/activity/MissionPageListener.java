/*
 * Keeps MissionActivity's tab buttons in step with the pager. A selected page that differs from
 * selectedTab is stored there, and then updateTabButtons is called. Scroll events are ignored.
 */
package com.valrara.thin.activity;

import androidx.viewpager.widget.ViewPager;

class MissionPageListener implements ViewPager.OnPageChangeListener {
    final MissionActivity activity;

    MissionPageListener(MissionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int pos) {
        if (activity.selectedTab != pos) {
            activity.selectedTab = pos;
            activity.updateTabButtons();
        }
    }
}
