/*
 * Hosts ReplyListFragment built from the intent extras. type defaults to 0, and the activity title
 * is null.
 */
package com.valrara.thin.activity;

import androidx.fragment.app.Fragment;

import com.valrara.thin.fragment.ReplyListFragment;

/**
 * 回复详情 (ReplyListFragment), extras id, type, data.
 */
public class ReplyDetailNewActivity extends BaseFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return ReplyListFragment.newInstance(getIntent().getStringExtra("id"), getIntent().getIntExtra("type", 0), getIntent().getStringExtra("data"));
    }

    @Override
    public String getActivityTitle() {
        return null;
    }
}
