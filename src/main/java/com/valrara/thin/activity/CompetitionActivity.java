/*
 * Shows a competition's topic detail in TopicDetailFragment3, built from the topic_id extra, with
 * the title bar hidden because no title is returned.
 */
package com.valrara.thin.activity;

import androidx.fragment.app.Fragment;

import com.valrara.thin.fragment.TopicDetailFragment3;

/**
 * 话题进入详情界面
 */
public class CompetitionActivity extends BaseFragmentActivity {

    @Override
    public String getActivityTitle() {
        return null;
    }

    @Override
    protected Fragment createFragment() {
        return TopicDetailFragment3.newCompetition(getIntent().getStringExtra("topic_id"));
    }

}
