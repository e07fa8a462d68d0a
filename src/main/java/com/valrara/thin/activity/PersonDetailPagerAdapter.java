/*
 * Supplies the four pages of the person detail screen, each one a new fragment built for
 * activity.userId. When a page is destroyed, it is removed from the fragment manager rather than
 * only detached. setPrimaryItem records the visible index and fragment on the activity.
 */
package com.valrara.thin.activity;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.valrara.thin.fragment.SocialAnswerListFragment;
import com.valrara.thin.fragment.TopicQuestionListFragment;
import com.valrara.thin.fragment.UserDynamicFragment;
import com.valrara.thin.fragment.UserDynamicFragment2;

import java.lang.reflect.Field;

class PersonDetailPagerAdapter extends FragmentPagerAdapter {
	
	final PersonDetailNewActivity activity;

	PersonDetailPagerAdapter(PersonDetailNewActivity activity, FragmentManager fm) {
		super(fm);
		this.activity = activity;
	}

	@Override
	public Fragment getItem(int position) {
		// Positions 0, 1 and 2 map to their own fragments, and any other index, normally 3, yields
		// SocialAnswerListFragment. getPageTitle uses the same mapping.
		return position == 0 ? UserDynamicFragment.newInstance(activity.userId) : position == 1 ? 
				UserDynamicFragment2.newInstance(activity.userId) : position == 2? TopicQuestionListFragment.newInstance(activity.userId) : 
					SocialAnswerListFragment.newInstance(activity.userId);
	}

	@Override
	public int getCount() {
		return 4;
	}
	
	@Override
	public CharSequence getPageTitle(int position) {
		return position == 0 ? "记录" : position == 1 ? "分享" : position == 2? "问题" : "回答";
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		super.destroyItem(container, position, object);
		
		// commitAllowingStateLoss does not throw when the activity has already saved its state, so
		// this removal can run during teardown.
		activity.getSupportFragmentManager().beginTransaction().remove((Fragment)object).commitAllowingStateLoss();
		
		// clear the fragment's internal field through reflection
		try {
			// If the field is absent or cannot be written, the exception is ignored and
			// destruction continues.
			Field mFragmentsField = Fragment.class.getDeclaredField("w");
			mFragmentsField.setAccessible(true);
			mFragmentsField.set(object, null);
		} 
		catch (NoSuchFieldException e) {} 
		catch (IllegalAccessException e) {}
	}
	
	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
		if (object != null) {
			// The activity's fields change only when the position is new or currentFragment is
			// null.
			if (activity.lastIndex != position || activity.currentFragment == null) {
				activity.lastIndex = position;
				activity.fragment = (Fragment) object;
				if (activity.fragment == null) {
				}
			}
		}
	}
}
