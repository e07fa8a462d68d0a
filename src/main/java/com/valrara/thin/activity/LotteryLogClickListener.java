/*
 * Debounced click listener, built on the ButterKnife base class, that forwards a click to the
 * lottery log activity's onViewClicked.
 */
package com.valrara.thin.activity;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class LotteryLogClickListener extends DebouncingOnClickListener {

    final LotteryLogActivity$$ViewBinder binder;
    final LotteryLogActivity activity;

    LotteryLogClickListener(LotteryLogActivity$$ViewBinder binder, LotteryLogActivity activity) {
        this.binder = binder;
        this.activity = activity;
    }

    @Override
    public void doClick(View v) {
        // doClick is the hook the debouncing base class calls in place of onClick.
        activity.onViewClicked();
    }
}
