/*
 * Shows a SearchFragment titled "搜索顾问", setting a back icon on the left while the fragment is
 * created.
 */
package com.valrara.thin.activity;

import androidx.fragment.app.Fragment;

import com.valrara.thin.R;
import com.valrara.thin.fragment.SearchFragment;

public class SearchActivity extends BaseFragmentActivity {

    private Fragment fragment;

    @Override
    protected void onPreCreate() {
        super.onPreCreate();
    }

    @Override
    protected Fragment createFragment() {
        // Kept in a field as well as returned to the base class.
        fragment = SearchFragment.newInstance();
        setLeftImage(R.drawable.icon_back);
        return fragment;
    }

    @Override
    public String getActivityTitle() {
        return "搜索顾问";
    }
}
