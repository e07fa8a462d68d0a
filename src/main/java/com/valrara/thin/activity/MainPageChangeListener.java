/*
 * Keeps MainActivity's current index and checked tab indicator in step with the ViewPager by
 * writing straight into the activity's fields.
 */
package com.valrara.thin.activity;

import androidx.viewpager.widget.ViewPager;

import com.valrara.thin.util.CommonUtils;

class MainPageChangeListener implements ViewPager.OnPageChangeListener{

    final MainActivity activity;

    MainPageChangeListener(MainActivity activity){
        this.activity=activity;
    }

			@Override
			public void onPageScrollStateChanged(int state) {
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// Page 3 is ignored while the user is logged out, so the index and indicator stay
				// unchanged. When a logged-in user selects page 3, the second tab fragment is
				// asked to request fresh data.
				if (!CommonUtils.isLoggedIn() && position == 3) {
					return;
				}
				activity.currentIndex = position;
				activity.indicators[position].setChecked(true);
				if (position == 3 && activity.secondTabFragment != null) {
					activity.secondTabFragment.requestData();
				}
			}
		}
