/*
 * Hosts TopicDetailFragment built from the intent's topic_id, imageUrl and title extras.
 */
package com.valrara.thin.activity;

import androidx.fragment.app.Fragment;

import com.valrara.thin.fragment.TopicDetailFragment;

/**
 * 热门话题 (TopicDetailFragment), extras topic_id, imageUrl, title.
 */
public class ArgumentActivity extends BaseFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return TopicDetailFragment.newInstance(getIntent().getStringExtra("topic_id"), getIntent().getStringExtra("imageUrl"), getIntent().getStringExtra("title"));
    }

    @Override
    public String getActivityTitle() {
        return null;
    }
}
