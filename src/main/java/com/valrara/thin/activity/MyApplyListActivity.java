/*
 * Shows ApplyListFragment, the current user's trial applications, under the title "我的试用". A back
 * icon is placed in the title bar when the fragment is created.
 */
package com.valrara.thin.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.valrara.thin.R;
import com.valrara.thin.fragment.ApplyListFragment;

public class MyApplyListActivity extends BaseFragmentActivity {
    @Override
    protected Fragment createFragment() {
        setLeftImage(R.drawable.icon_back);
        return ApplyListFragment.newInstance();
    }

    @Override
    public String getActivityTitle() {
        return "我的试用";
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
