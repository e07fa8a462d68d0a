/*
 * Chooses the comment list's source from the extras, checking topic_id first.
 */
package com.valrara.thin.activity;

import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.valrara.thin.fragment.TopicDetailFragment5;

/**
 * 评论列表 (TopicDetailFragment5): extra topic_id 为话题评论 (channel 2), article_id 为文章评论.
 */
public class ReplyActivity extends BaseFragmentActivity {

    @Override
    protected Fragment createFragment() {
        String topicId = getIntent().getStringExtra("topic_id");
        if (!TextUtils.isEmpty(topicId)) {
            return TopicDetailFragment5.newInstance(topicId, "2");
        }
        // Falls back to article_id with "1". A missing article id is passed on as null.
        return TopicDetailFragment5.newInstance(getIntent().getStringExtra("article_id"), "1");
    }

    @Override
    public String getActivityTitle() {
        return null;
    }
}
