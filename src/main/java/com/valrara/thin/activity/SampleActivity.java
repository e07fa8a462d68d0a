/*
 * Shows the sample posting layout with no title text. Once the base setup in onCreate has run,
 * clicks on the close icon go to a SampleCloseListener built with this activity.
 */
package com.valrara.thin.activity;

import android.os.Bundle;

import com.valrara.thin.R;

/**
 * 发帖示例页, 右上角关闭 (SampleCloseListener).
 */
public class SampleActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_sample_layout;
    }

    @Override
    public String getTitleText() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.iv_close).setOnClickListener(new SampleCloseListener(this));
    }
}
