package com.valrara.thin.activity;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class TargetClickListener extends DebouncingOnClickListener {
    final MyDetailActivity$$ViewBinder binder;
    final MyDetailActivity target;

    TargetClickListener(MyDetailActivity$$ViewBinder my_detail_viewbinder, MyDetailActivity myDetailActivity) {
        this.binder = my_detail_viewbinder;
        this.target = myDetailActivity;
    }

    @Override
    public void doClick(View view) {
        this.target.onViewClicked(view);
    }
}
