/*
 * Hosts GroupDetailFragment for the groupID extra and returns no activity title.
 */
package com.valrara.thin.activity;

import androidx.fragment.app.Fragment;

import com.valrara.thin.fragment.GroupDetailFragment;

/**
 * 打卡小组详情 (GroupDetailFragment), extra groupID.
 */
public class GroupDetailActivity extends BaseFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return GroupDetailFragment.newInstance(getIntent().getStringExtra("groupID"));
    }

    @Override
    public String getActivityTitle() {
        return null;
    }
}
