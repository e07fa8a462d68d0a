package com.valrara.thin.activity;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.ea;

import com.valrara.thin.fragment.ExchangeRecordFragment;
import com.valrara.thin.fragment.PointsLogFragment2;

import java.lang.reflect.Field;

class PointPagerAdapter extends ea {
    final MyPointActivity activity;

    PointPagerAdapter(MyPointActivity activity, FragmentManager fragmentManager) {
        super(fragmentManager);
        this.activity = activity;
    }

    @Override
    public void a(ViewGroup container, int position, Object object) {
        super.a(container, position, object);
        activity.getSupportFragmentManager().b().d((Fragment) object).b();
        try {
            Field fragmentField = Fragment.class.getDeclaredField("w");
            fragmentField.setAccessible(true);
            fragmentField.set(object, null);
        } catch (NoSuchFieldException e) {
        } catch (IllegalAccessException e) {
        }
    }

    @Override
    public void b(ViewGroup container, int position, Object object) {
        super.b(container, position, object);
        if (object != null && (activity.lastTab != position || activity.currentFragment == null)) {
            activity.lastTab = position;
            activity.currentFragment6 = (Fragment) object;
            if (activity.currentFragment6 == null) {
            }
        }
    }

    @Override
    public Fragment c(int position) {
        return position == 0 ? PointsLogFragment2.newInstance() : ExchangeRecordFragment.newInstance();
    }

    @Override
    public int a() {
        return 2;
    }

    @Override
    public CharSequence a(int position) {
        return position == 0 ? "积分记录" : "兑换记录";
    }
}
