/*
 * Hosts a DraftListFragment created with no arguments and returns a null title.
 */
package com.valrara.thin.activity;

import androidx.fragment.app.Fragment;

import com.valrara.thin.fragment.DraftListFragment;

public class DraftActivity extends BaseFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return DraftListFragment.newInstance();
    }

    @Override
    public String getActivityTitle() {
        return null;
    }

}
