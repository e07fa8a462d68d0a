/*
 * Hosts a PrizeRecordFragment under a fixed title. The back icon is set when the base class asks
 * for the fragment.
 */
package com.valrara.thin.activity;

import androidx.fragment.app.Fragment;

import com.valrara.thin.R;
import com.valrara.thin.fragment.PrizeRecordFragment;

public class MyPrizeRecordActivity extends BaseFragmentActivity {
    @Override
    protected Fragment createFragment() {
        setLeftImage(R.drawable.icon_back);
        return PrizeRecordFragment.newInstance();
    }

    @Override
    public String getActivityTitle() {
        return "我的抽奖记录";
    }
}
