/*
 * Shows a SearchTopicFragment titled "搜索问题" with a back icon. It uses the no-title fragment layout
 * in place of the base activity's layout.
 */
package com.valrara.thin.activity;

import androidx.fragment.app.Fragment;

import com.valrara.thin.R;
import com.valrara.thin.fragment.SearchTopicFragment;

public class SearchTopicActivity extends BaseFragmentActivity {

    private Fragment fragment;

    @Override
    protected void onPreCreate() {
        super.onPreCreate();
    }

    @Override
    protected Fragment createFragment() {
        // Kept in a field as well as returned to the base class, with the back icon set as part of
        // creation.
        fragment = SearchTopicFragment.newInstance();
        setLeftImage(R.drawable.icon_back);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.base_activity_fragment_no_title_layout;
    }

    @Override
    public String getActivityTitle() {
        return "搜索问题";
    }
}
