/*
 * Keeps the emoji panel's dots in step with the pager: each page selection stores the new index in
 * the fragment's currentPage and redraws the dots, while the scroll callbacks do nothing.
 */
package com.valrara.thin.fragment;

import androidx.viewpager.widget.ViewPager;

class PageChangeListener implements ViewPager.OnPageChangeListener {
    final EmoPanelFragment fragment;

    PageChangeListener(EmoPanelFragment emoPanelFragment) {
        fragment = emoPanelFragment;
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int arg0) {
        fragment.currentPage = arg0;
        fragment.updateDots(fragment.currentPage);
    }
}
