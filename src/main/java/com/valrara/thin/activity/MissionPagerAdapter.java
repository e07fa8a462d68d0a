/*
 * Supplies the two TaskFragment pages of MissionActivity, titled by position, and reports the
 * primary page back through primaryPosition and primaryFragment. When a page is destroyed, its
 * fragment is also removed from the activity's fragment manager, and a private Fragment field
 * named "w" is set to null by reflection.
 */
package com.valrara.thin.activity;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.valrara.thin.fragment.TaskFragment;

import java.lang.reflect.Field;

class MissionPagerAdapter extends FragmentPagerAdapter {
    final MissionActivity activity;

    MissionPagerAdapter(MissionActivity activity, FragmentManager manager) {
        super(manager);
        this.activity = activity;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        // commitAllowingStateLoss lets the removal go through even after the activity state has
        // been saved, where commit would throw.
        activity.getSupportFragmentManager().beginTransaction().remove((Fragment) object).commitAllowingStateLoss();
        try {
            // Clear the fragment's private field "w" by reflection.
            Field field = Fragment.class.getDeclaredField("w");
            field.setAccessible(true);
            field.set(object, null);
        } catch (NoSuchFieldException | IllegalAccessException e) {
        }
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // Updates the activity only when the position changes, or while currentFragment is still
        // null.
        if (object != null && (activity.primaryPosition != position || activity.currentFragment == null)) {
            activity.primaryPosition = position;
            activity.primaryFragment = (Fragment) object;
            if (activity.primaryFragment == null) {
            }
        }
    }

    @Override
    public Fragment getItem(int position) {
        // Each of positions 0 and 1 gets a new TaskFragment. FragmentPagerAdapter calls this only
        // when its fragment manager holds no fragment for that position.
        return TaskFragment.newInstance(position);
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return position == 0 ? "吐槽" : "问答";
    }
}
