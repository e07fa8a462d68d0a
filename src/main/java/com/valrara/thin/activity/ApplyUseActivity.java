/*
 * Chooses between two fragments from the intent's type extra and passes each its string extras.
 */
package com.valrara.thin.activity;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.valrara.thin.fragment.ApplyProcessFragment;
import com.valrara.thin.fragment.ProductTrialFragment;

/**
 * 产品试用: type 1 申请页 (ProductTrialFragment: product_id, apply_url),
 * type 2 使用流程 (ApplyProcessFragment: apply_id, report_url, product_id).
 */
public class ApplyUseActivity extends BaseFragmentActivity {

    @Override
    protected Fragment createFragment() {
        Intent intent = getIntent();
        // Only type 2 opens the process page. A missing type defaults to 1, and any other value
        // opens the trial page.
        if (intent.getIntExtra("type", 1) == 2) {
            return ApplyProcessFragment.newInstance(intent.getStringExtra("apply_id"),
                    intent.getStringExtra("report_url"), intent.getStringExtra("product_id"));
        }
        return ProductTrialFragment.newInstance(intent.getStringExtra("product_id"), intent.getStringExtra("apply_url"));
    }

    @Override
    public String getActivityTitle() {
        return null;
    }
}
