/*
 * Hosts a new ArticleRecommendFragment through BaseFragmentActivity and returns a null activity
 * title.
 */
package com.valrara.thin.activity;

import androidx.fragment.app.Fragment;

import com.valrara.thin.fragment.ArticleRecommendFragment;

/**
 * 为您推荐的文章 (ArticleRecommendFragment).
 */
public class RecommendedArticleActivity extends BaseFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return ArticleRecommendFragment.newInstance();
    }

    @Override
    public String getActivityTitle() {
        return null;
    }
}
