/*
 * Fills the lottery log screen's fields by looking up each required view in the source by id and
 * casting it to the field's type. It also hooks a LotteryLogClickListener, built from this binder
 * and the target, to the back button. unbind nulls the three view fields but does not remove that
 * click listener.
 */
package com.valrara.thin.activity;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.ButterKnife;

import com.valrara.thin.R;

public class LotteryLogActivity$$ViewBinder<T extends LotteryLogActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tvTitle, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.tvTitle, "field 'tvTitle'");
    view = finder.findRequiredView(source, R.id.recyclerView, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.recyclerView, "field 'recyclerView'");
    view = finder.findRequiredView(source, R.id.refreshLayout, "field 'refreshLayout'");
    target.refreshLayout = finder.castView(view, R.id.refreshLayout, "field 'refreshLayout'");
    // findRequiredView throws if the id is absent, and the quoted text names the member in that
    // error, so a layout without ibBack fails at bind time.
    view = finder.findRequiredView(source, R.id.ibBack, "method 'onViewClicked'");
    view.setOnClickListener(new LotteryLogClickListener(this, target));
  }

  @Override
  public void unbind(T target) {
    target.tvTitle = null;
    target.recyclerView = null;
    target.refreshLayout = null;
  }
}
