/*
 * Debounced Butter Knife click for one MyDetailActivity view. doClick passes the tapped view to
 * the activity's onViewClicked, which also serves other views. The binder is only stored.
 */
package com.valrara.thin.activity;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class TargetClickListener extends DebouncingOnClickListener {
    final MyDetailActivity$$ViewBinder binder;
    final MyDetailActivity target;

    TargetClickListener(MyDetailActivity$$ViewBinder binder, MyDetailActivity myDetailActivity) {
        this.binder = binder;
        this.target = myDetailActivity;
    }

    @Override
    public void doClick(View view) {
        this.target.onViewClicked(view);
    }
}
