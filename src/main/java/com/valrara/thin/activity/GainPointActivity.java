/*
 * Hosts PointsFragment and returns no activity title.
 */
package com.valrara.thin.activity;

import androidx.fragment.app.Fragment;

import com.valrara.thin.fragment.PointsFragment;

/**
 * 赚积分: 积分任务 (PointsFragment).
 */
public class GainPointActivity extends BaseFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return PointsFragment.newInstance();
    }

    @Override
    public String getActivityTitle() {
        return null;
    }
}
