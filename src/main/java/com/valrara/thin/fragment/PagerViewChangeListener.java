/*
 * Page-change listener for a horizontal list: when a change starts, it moves the owner
 * GuideFragment's old target page into currentPage, stores the new page as lastPage and redraws
 * the dots.
 */
package com.valrara.thin.fragment;

import android.view.View;

import com.valrara.thin.widget.HorizontalListView;

/**
 * 每一页 跳转
 */
class PagerViewChangeListener implements HorizontalListView.OnViewChangeListener {
	final GuideFragment owner;

	PagerViewChangeListener(GuideFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onViewChanged(View view, int currentPage) {
		
	}

	@Override
	public void onViewChanging(View view, int lastPage) {
		owner.currentPage = owner.lastPage; // 当前页码
		owner.lastPage = lastPage; // 跳转目标页码
		owner.updateDots();
	}
}
