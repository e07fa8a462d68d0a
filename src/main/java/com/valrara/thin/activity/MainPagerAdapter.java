/*
 * Supplies the four tabs of MainActivity's ViewPager and keeps the activity's record of the
 * current tab in sync. getItem builds a new fragment for each position and stores the first and
 * fourth in activity fields. setPrimaryItem updates lastIndex and currentFragment when the visible
 * page changes. destroyItem removes a destroyed page from the fragment manager and clears a
 * Fragment field through reflection.
 */
package com.valrara.thin.activity;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.valrara.thin.fragment.AdvisorFragment;
import com.valrara.thin.fragment.MainFragment;
import com.valrara.thin.fragment.MineFragment;
import com.valrara.thin.fragment.MyFragment;

import java.lang.reflect.Field;

class MainPagerAdapter extends FragmentPagerAdapter {
        final MainActivity activity;

        MainPagerAdapter(MainActivity activity, FragmentManager fm) {
            super(fm);
            this.activity = activity;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // Besides the detach done by super, the fragment is removed, so getItem builds a new
            // one when the page returns. commitAllowingStateLoss avoids an exception if state has
            // already been saved.
            activity.getSupportFragmentManager().beginTransaction().remove((Fragment) object).commitAllowingStateLoss();


            try {
                //通过反射将被销毁的Fragment的字段w置为空
                Field f = Fragment.class.getDeclaredField("w");
                f.setAccessible(true);
                f.set(object, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            // The pager calls this repeatedly for the same page, so the fields change only on a
            // new position or when no fragment is recorded yet.
            if (object != null && (activity.lastIndex != position || activity.currentFragment == null)) {
                activity.lastIndex = position;
                activity.currentFragment = (Fragment) object;
            }

        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    // Stored so MainActivity can reach this tab directly; it is replaced each time
                    // the page is rebuilt.
                    activity.firstTabFragment = MainFragment.newInstance();
                    return activity.firstTabFragment;
                case 1:
                    return MineFragment.newInstance();
                case 2:
                    return AdvisorFragment.newInstance();
                case 3:
                    activity.secondTabFragment = MyFragment.newInstance();
                    return activity.secondTabFragment;
                default:
                    return null;
            }
        }

        @Override
        public int getCount() {
            return 4;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Any position other than 0 and 1 gets the last title, so positions 2 and 3 share it.
            return position == 0 ? "首页" : position == 1 ? "私人顾问" : "个人中心";
        }
    }
