/*
 * Supplies the two pages of the points screen: position 0 is a points log and position 1 is an
 * exchange record list, with the Chinese tab titles for points records and exchange records. Each
 * fragment is built fresh through newInstance when the pager asks for it. The page in front is
 * reported back to MyPointActivity through lastTab and currentFragment.
 */
package com.valrara.thin.activity;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.valrara.thin.fragment.ExchangeRecordFragment;
import com.valrara.thin.fragment.PointsLogFragment2;

import java.lang.reflect.Field;

class PointPagerAdapter extends FragmentPagerAdapter {
    final MyPointActivity activity;

    PointPagerAdapter(MyPointActivity activity, FragmentManager fragmentManager) {
        super(fragmentManager);
        this.activity = activity;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        // Besides the superclass detach, the fragment is removed outright with a commit that
        // allows state loss. Then the private Fragment field w is cleared by reflection, and a
        // missing field or an access failure is silently ignored.
        activity.getSupportFragmentManager().beginTransaction().remove((Fragment) object).commitAllowingStateLoss();
        try {
            Field fragmentField = Fragment.class.getDeclaredField("w");
            fragmentField.setAccessible(true);
            fragmentField.set(object, null);
        } catch (NoSuchFieldException e) {
        } catch (IllegalAccessException e) {
        }
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // The activity is updated only for a non-null page that differs from lastTab, or for any
        // page while no fragment is recorded yet.
        if (object != null && (activity.lastTab != position || activity.currentFragment == null)) {
            activity.lastTab = position;
            activity.currentFragment = (Fragment) object;
            if (activity.currentFragment == null) {
            }
        }
    }

    @Override
    public Fragment getItem(int position) {
        return position == 0 ? PointsLogFragment2.newInstance() : ExchangeRecordFragment.newInstance();
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return position == 0 ? "积分记录" : "兑换记录";
    }
}
