/*
 * Shows a fixed confirmation screen titled for a successful redemption, with a back icon and an OK
 * button handled by a PurchaseSuccessCloseListener that holds this activity.
 */
package com.valrara.thin.activity;

import android.os.Bundle;

import com.valrara.thin.R;

/**
 * 兑换成功界面
 */
public class PurchaseSuccessActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLeftImage(R.drawable.icon_back);
        findViewById(R.id.btn_ok).setOnClickListener(new PurchaseSuccessCloseListener(this));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_purchase_success_layout;
    }

    @Override
    public String getTitleText() {
        return "兑换成功";
    }
}
