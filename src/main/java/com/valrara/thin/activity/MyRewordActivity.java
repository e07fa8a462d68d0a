/*
 * Hosts a PointsLogFragment with no title text, since getActivityTitle returns null.
 */
package com.valrara.thin.activity;

import androidx.fragment.app.Fragment;

import com.valrara.thin.fragment.PointsLogFragment;

public class MyRewordActivity extends BaseFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return PointsLogFragment.newInstance();
    }

    @Override
    public String getActivityTitle() {
        return null;
    }
}
