/*
 * Hosts a new PointShopFragment through BaseFragmentActivity and returns a null activity title.
 */
package com.valrara.thin.activity;

import androidx.fragment.app.Fragment;

import com.valrara.thin.fragment.PointShopFragment;

/**
 * 积分商城 (PointShopFragment).
 */
public class PointShopActivity extends BaseFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return PointShopFragment.newInstance();
    }

    @Override
    public String getActivityTitle() {
        return null;
    }
}
