/*
 * Keeps MessageActivity's selectedTab in step with the pager and redraws the tab buttons only when
 * the selected page actually changes. Scroll callbacks do nothing.
 */
package com.valrara.thin.activity;

import androidx.viewpager.widget.ViewPager;

class MessagePageChangeListener implements ViewPager.OnPageChangeListener {
    final MessageActivity activity;

    MessagePageChangeListener(MessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Reselecting the current page leaves both the field and the buttons untouched.
        if (activity.selectedTab != position) {
            activity.selectedTab = position;
            activity.updateTabButtons();
        }
    }
}
