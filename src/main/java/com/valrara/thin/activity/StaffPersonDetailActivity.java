/*
 * Shows a StaffQuestionFragment for the userID extra with a back icon, titled by the name extra.
 */
package com.valrara.thin.activity;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.valrara.thin.R;
import com.valrara.thin.fragment.StaffQuestionFragment;

public class StaffPersonDetailActivity extends BaseFragmentActivity {

    @Override
    protected Fragment createFragment() {
        setLeftImage(R.drawable.icon_back);
        // The userID extra is passed on as is, even when it is absent.
        return StaffQuestionFragment.newInstance(getIntent().getStringExtra("userID"));
    }

    @Override
    public String getActivityTitle() {
        String name = getIntent().getStringExtra("name");
        // An empty or missing name falls back to "员工资料".
        return TextUtils.isEmpty(name) ? "员工资料" : name;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
