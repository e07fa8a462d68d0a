/*
 * Forwards clicks on the height row to MyDetailActivity.onViewClicked. The debouncing base class
 * drops rapid repeat clicks before doClick runs.
 */
package com.valrara.thin.activity;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class HeightClickListener extends DebouncingOnClickListener {
    final MyDetailActivity$$ViewBinder binder;
    final MyDetailActivity target;

    HeightClickListener(MyDetailActivity$$ViewBinder viewBinder, MyDetailActivity target) {
        this.binder = viewBinder;
        this.target = target;
    }

    @Override
    public void doClick(View view) {
        target.onViewClicked(view);
    }
}
