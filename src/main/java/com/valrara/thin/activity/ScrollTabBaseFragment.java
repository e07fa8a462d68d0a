/*
 * Base for list fragments that act as scroll-tab holders and keep another holder set by
 * setScrollTabHolder.
 */
package com.valrara.thin.activity;

import com.valrara.thin.fragment.BaseListFragment;
import com.valrara.thin.model.ScrollTabHolder;

public abstract class ScrollTabBaseFragment extends BaseListFragment implements ScrollTabHolder {
    /**
     * This stays null until setScrollTabHolder is called, so subclasses must check it before use.
     */
    protected ScrollTabHolder scrollTabHolder;

    public void setScrollTabHolder(final ScrollTabHolder mScrollTabHolder) {
        this.scrollTabHolder = mScrollTabHolder;
    }
}
