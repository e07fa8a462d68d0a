/*
 * Opens AddFoodFragment with the type, number and time extras from the launching intent.
 */
package com.valrara.thin.activity;

import androidx.fragment.app.Fragment;

import com.valrara.thin.fragment.AddFoodFragment;

/**
 * 添加食物: 所选食物由 AddFoodFragment 以结果码 10000 返回 (type, select_result).
 */
public class AddFoodActivity extends BaseFragmentActivity {

    @Override
    protected Fragment createFragment() {
        // Missing extras fall back to type 1, number 0 and a null time.
        return AddFoodFragment.newInstance(getIntent().getIntExtra("type", 1),
                getIntent().getIntExtra("number", 0), getIntent().getStringExtra("time"));
    }

    @Override
    public String getActivityTitle() {
        return null;
    }
}
