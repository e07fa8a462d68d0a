/*
 * Supplies the two pages of the message screen: position 0 is SystemMessageFragment titled 资讯消息,
 * and any other position is NotifyListFragment titled 系统消息. getItem creates a new fragment on
 * every call. destroyItem removes the fragment entirely rather than only detaching it.
 * setPrimaryItem records the visible fragment and its position in the activity.
 */
package com.valrara.thin.activity;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.valrara.thin.fragment.NotifyListFragment;
import com.valrara.thin.fragment.SystemMessageFragment;

import java.lang.reflect.Field;

class MessagePagerAdapter extends FragmentPagerAdapter {
    final MessageActivity activity;

    MessagePagerAdapter(MessageActivity activity, FragmentManager manager) {
        super(manager);
        this.activity = activity;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        // After the superclass detach, the fragment is also removed in its own transaction.
        // Because state loss is allowed, destroying a page after state has been saved doesn't
        // throw.
        activity.getSupportFragmentManager().beginTransaction().remove((Fragment) object).commitAllowingStateLoss();
        try {
            // Clears the Fragment field named w by reflection. A missing field or denied access is
            // silently ignored.
            Field field = Fragment.class.getDeclaredField("w");
            field.setAccessible(true);
            field.set(object, null);
        } catch (NoSuchFieldException | IllegalAccessException e) {
        }
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // Updates only when the position changes or nothing has been recorded yet, as on the first
        // call.
        if (object != null && (activity.previousTab != position || activity.currentFragment == null)) {
            activity.previousTab = position;
            activity.currentFragment = (Fragment) object;
        }
    }

    @Override
    public Fragment getItem(int position) {
        return position == 0 ? SystemMessageFragment.newInstance() : NotifyListFragment.newInstance();
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return position == 0 ? "资讯消息" : "系统消息";
    }
}
