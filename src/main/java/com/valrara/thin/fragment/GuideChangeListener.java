/*
 * Receives NewbieGuide show and remove events for a MyFragment; both handlers are empty, so
 * neither event changes anything.
 */
package com.valrara.thin.fragment;

import com.valrara.thin.widget.guideview.NewbieGuide;

class GuideChangeListener implements NewbieGuide.OnGuideChangedListener{

    final MyFragment fragment;

    GuideChangeListener(MyFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onShowed() {

    }

    @Override
    public void onRemoved() {

    }
}
