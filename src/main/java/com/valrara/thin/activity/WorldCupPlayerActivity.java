/*
 * Hosts a WorldCupPlayerFragment, created by its newInstance factory, inside BaseFragmentActivity,
 * and returns null as its activity title.
 */
package com.valrara.thin.activity;

import androidx.fragment.app.Fragment;

import com.valrara.thin.fragment.WorldCupPlayerFragment;

/**
 * 世界杯球员
 */
public class WorldCupPlayerActivity extends BaseFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return WorldCupPlayerFragment.newInstance();
    }

    @Override
    public String getActivityTitle() {
        return null;
    }


}
