/*
 * Forwards clicks on a bound lottery view to LotteryActivity.onViewClicked. ButterKnife's
 * debouncing base class drops repeat clicks until its posted re-enable runs. The binder passed in
 * is only stored.
 */
package com.valrara.thin.activity;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class LotteryBinderClickListener extends DebouncingOnClickListener {
    final LotteryActivity$$ViewBinder binder;
    final LotteryActivity target;

    LotteryBinderClickListener(LotteryActivity$$ViewBinder finder, LotteryActivity activity) {
        this.binder = finder;
        this.target = activity;
    }

    @Override
    public void doClick(View view) {
        this.target.onViewClicked(view);
    }
}
