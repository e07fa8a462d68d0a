/*
 * Hosts EventPointShopFragment with the point extra, which defaults to 0.
 */
package com.valrara.thin.activity;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.valrara.thin.fragment.EventPointShopFragment;

/**
 * 活动积分兑换 (EventPointShopFragment), extra point 为当前活动积分.
 */
public class EventPointShopActivity extends BaseFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return EventPointShopFragment.newInstance(getIntent().getIntExtra("point", 0));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded to the hosted fragment after the base activity's own handling.
        currentFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public String getActivityTitle() {
        return null;
    }
}
