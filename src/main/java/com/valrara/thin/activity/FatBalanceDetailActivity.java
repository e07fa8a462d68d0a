/*
 * Shows the fat balance detail layout titled "详情" with a back arrow.
 */
package com.valrara.thin.activity;

import android.os.Bundle;

import com.valrara.thin.R;

/**
 * 脂肪平衡详情, 由系统消息中的链接打开.
 */
public class FatBalanceDetailActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_fat_balance_detail_layout;
    }

    @Override
    public String getTitleText() {
        return "详情";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLeftImage(R.drawable.icon_back);
    }
}
