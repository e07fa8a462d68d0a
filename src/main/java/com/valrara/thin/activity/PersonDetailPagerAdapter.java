package com.valrara.thin.activity;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.ea;

import com.valrara.thin.fragment.SocialAnswerListFragment;
import com.valrara.thin.fragment.TopicQuestionListFragment;
import com.valrara.thin.fragment.UserDynamicFragment;
import com.valrara.thin.fragment.UserDynamicFragment2;

import java.lang.reflect.Field;

/**
 * Four user pages: records, shares, questions and answers, in that order.
 */
class PersonDetailPagerAdapter extends ea {
	
	final PersonDetailNewActivity activity;

	PersonDetailPagerAdapter(PersonDetailNewActivity activity, FragmentManager fm) {
		super(fm);
		this.activity = activity;
	}

	@Override
	public Fragment c(int position) {
		// Positions 3 and above all give the answers list, so the count below must stay 4.
		return position == 0 ? UserDynamicFragment.newInstance(activity.userId) : position == 1 ? 
				UserDynamicFragment2.newInstance(activity.userId) : position == 2? TopicQuestionListFragment.newInstance(activity.userId) : 
					SocialAnswerListFragment.newInstance(activity.userId);
	}

	@Override
	public int a() {
		return 4;
	}
	
	@Override
	public CharSequence a(int position) {
		// Titles must stay in the same order as the fragments above.
		return position == 0 ? "记录" : position == 1 ? "分享" : position == 2? "问题" : "回答";
	}

	@Override
	public void a(ViewGroup container, int position, Object object) {
		super.a(container, position, object);
		
		// Runs after the base call on the same object.
		activity.getSupportFragmentManager().b().d((Fragment)object).b();
		
		// clear the fragment's internal field through reflection
		try {
			// If Fragment has no field named w, or it can't be set, the step is skipped silently.
			Field mFragmentsField = Fragment.class.getDeclaredField("w");
			mFragmentsField.setAccessible(true);
			mFragmentsField.set(object, null);
		} 
		catch (NoSuchFieldException e) {} 
		catch (IllegalAccessException e) {}
	}
	
	@Override
	public void b(ViewGroup container, int position, Object object) {
		super.b(container, position, object);
		if (object != null) {
			// Updates only when the position changes or primaryItem is still null; null objects
			// are ignored.
			if (activity.primaryPosition != position || activity.primaryItem == null) {
				activity.primaryPosition = position;
				activity.primaryFragment = (Fragment) object;
				if (activity.primaryFragment == null) {
				}
			}
		}
	}
}
