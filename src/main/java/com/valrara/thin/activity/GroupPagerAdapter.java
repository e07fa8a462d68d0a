/*
 * Drives GroupActivity's tab pager. The page count and titles come from activity.labels, and each
 * page gets a new GroupListFragment. A destroyed page's fragment is also removed from the
 * activity's fragment manager, and the page being shown is recorded on the activity.
 */
package com.valrara.thin.activity;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.valrara.thin.fragment.GroupListFragment;

import java.lang.reflect.Field;

class GroupPagerAdapter extends FragmentPagerAdapter {
    final GroupActivity activity;

    GroupPagerAdapter(GroupActivity activity, FragmentManager manager) {
        super(manager);
        this.activity = activity;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return activity.labels.get(position);
    }
    @Override
    public int getCount() {
        return activity.labels.size();
    }
    @Override
    public Fragment getItem(int position) {
        // Pages are one-based in GroupListFragment, so position 0 requests page 1.
        return GroupListFragment.newInstance(position + 1);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        // commitAllowingStateLoss lets the removal go through even after the activity has saved
        // its state.
        activity.getSupportFragmentManager().beginTransaction().remove((Fragment) object).commitAllowingStateLoss();

        try {
            // Sets the Fragment field declared as w to null on the removed fragment by reflection.
            // A missing field or denied access is ignored.
            Field mInit = Fragment.class.getDeclaredField("w");
            mInit.setAccessible(true);
            mInit.set(object, null);
        } catch (NoSuchFieldException ignored) {
        } catch (IllegalAccessException ignored) {
        }
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // The recorded page and fragment change only when the page changes or no fragment has been
        // recorded yet.
        if (object != null && (activity.currentPage != position || activity.currentFragment == null)) {
            activity.currentPage = position;
            activity.currentFragment = (Fragment) object;
            if (activity.currentFragment == null) {

            }
        }
    }
}
