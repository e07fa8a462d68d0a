/*
 * Forwards clicks on views bound by LotteryActivity$$ViewBinder to LotteryActivity.onViewClicked.
 * The ButterKnife debouncing base class drops repeat clicks that arrive before it re-enables, and
 * only then calls doClick.
 */
package com.valrara.thin.activity;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class LotteryClickListener extends DebouncingOnClickListener {
    final LotteryActivity$$ViewBinder binder;
    final LotteryActivity activity;

    LotteryClickListener(LotteryActivity$$ViewBinder binder, LotteryActivity activity) {
        this.binder = binder;
        this.activity = activity;
    }

    @Override
    public void doClick(View paramView) {
        this.activity.onViewClicked(paramView);
    }
}
