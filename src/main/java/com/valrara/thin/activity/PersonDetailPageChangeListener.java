/*
 * Keeps PersonDetailNewActivity's tab state in step with the ViewPager. On each page selection it
 * records the index and refreshes the radio buttons; scroll callbacks are ignored.
 */
package com.valrara.thin.activity;

import androidx.viewpager.widget.ViewPager;

class PersonDetailPageChangeListener implements ViewPager.OnPageChangeListener {
	
	final PersonDetailNewActivity activity;
	
	PersonDetailPageChangeListener(PersonDetailNewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageScrollStateChanged(int position) {
	}

	@Override
	public void onPageScrolled(int position, float offset, int offsetPixel) {
	}

	@Override
	public void onPageSelected(int position) {
		// selectedTab must be set first, because updateRadioButtons reads it.
		activity.selectedTab = position;
		activity.updateRadioButtons();
	}
	
}
