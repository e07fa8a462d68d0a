/*
 * Hosts AddConsultantFragment with no arguments and returns no activity title.
 */
package com.valrara.thin.activity;

import androidx.fragment.app.Fragment;

import com.valrara.thin.fragment.AddConsultantFragment;

/**
 * 添加顾问: 按门店或扫码添加 (AddConsultantFragment).
 */
public class AddStaffActivity extends BaseFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return AddConsultantFragment.newInstance();
    }

    @Override
    public String getActivityTitle() {
        return null;
    }
}
