package com.valrara.thin.activity;

import androidx.fragment.app.Fragment;

import com.valrara.thin.fragment.HotTopicFragment;
import com.valrara.thin.fragment.FeaturedTopicFragment;

public class SocialActivity extends BaseFragmentActivity {

    @Override
    protected Fragment createFragment() {
        // A missing extra or type 0 selects FeaturedTopicFragment. Any other value selects
        // HotTopicFragment.
        int type = getIntent().getIntExtra("type", 0);

        return type == 0 ? FeaturedTopicFragment.newInstance() : HotTopicFragment.newInstance();
    }

    @Override
    public String getActivityTitle() {
        return null;
    }
}
