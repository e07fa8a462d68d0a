/*
 * Listens to the newbie guide overlay and, once the guide is removed, asks the main activity's
 * first tab fragment to load weight info; that fragment must be a MainFragment, or the cast
 * throws.
 */
package com.valrara.thin.activity;

import com.valrara.thin.fragment.MainFragment;
import com.valrara.thin.widget.guideview.NewbieGuide;

class MainGuideListener implements NewbieGuide.OnGuideChangedListener {

    final MainActivity activity;

    MainGuideListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onShowed() {

    }

    @Override
    public void onRemoved() {
        ((MainFragment) activity.firstTabFragment).loadWeightInfo();
    }

}
