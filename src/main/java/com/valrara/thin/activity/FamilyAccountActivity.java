/*
 * Hosts FamilyAccountFragment and returns no activity title.
 */
package com.valrara.thin.activity;

import androidx.fragment.app.Fragment;

import com.valrara.thin.fragment.FamilyAccountFragment;

/**
 * 家庭帐号: 标题栏由 FamilyAccountFragment 自己设置.
 */
public class FamilyAccountActivity extends BaseFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return FamilyAccountFragment.newInstance();
    }

    @Override
    public String getActivityTitle() {
        return null;
    }
}
