/*
 * Debounced Butter Knife click for one MyDetailActivity view. doClick hands the tapped view to the
 * same onViewClicked that other listeners call. The binder is only stored.
 */
package com.valrara.thin.activity;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class TemperatureClickListener extends DebouncingOnClickListener {
    final MyDetailActivity$$ViewBinder binder;
    final MyDetailActivity target;

    TemperatureClickListener(MyDetailActivity$$ViewBinder binder, MyDetailActivity target) {
        this.binder = binder;
        this.target = target;
    }

    @Override
    public void doClick(View view) {
        this.target.onViewClicked(view);
    }
}
