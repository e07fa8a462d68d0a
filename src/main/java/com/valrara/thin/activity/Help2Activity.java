/*
 * Shows a static help screen from the layout and title returned here, and onCreate only adds a
 * back icon on the left.
 */
package com.valrara.thin.activity;

import android.os.Bundle;
import android.view.View;

import com.valrara.thin.R;

public class Help2Activity extends BaseActivity {
    @Override
    protected void onOtherClick(View v) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLeftImage(R.drawable.icon_back);
    }

    @Override
    public String getTitleText() {
        return "连接说明";
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_help2_layout;
    }
}
