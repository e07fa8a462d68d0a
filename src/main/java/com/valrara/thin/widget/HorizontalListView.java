/*
 * Turns a ListAdapter into ViewPager pages. Each page is the adapter's view for that position; it
 * is created when the pager instantiates it and recorded in pageViews until it is destroyed. A
 * page-change listener reports the target page as soon as it is selected, and the settled page
 * once scrolling goes idle.
 */
package com.valrara.thin.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Shows the views of a list adapter side by side, one page per item, flipped by swiping.
 */
public class HorizontalListView extends ViewPager {

	/**
	 * Holds only the pages the pager currently has instantiated, so a lookup for any other
	 * position passes null to the listener.
	 */
	private final SparseArray<View> pageViews = new SparseArray<>();
	private OnViewChangeListener onViewChangeListener;

	public HorizontalListView(Context context) {
		this(context, null);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		addOnPageChangeListener(new SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				if (onViewChangeListener != null) {
					onViewChangeListener.onViewChanging(pageViews.get(position), position);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				if (state == SCROLL_STATE_IDLE && onViewChangeListener != null) {
					int current = getCurrentItem();
					onViewChangeListener.onViewChanged(pageViews.get(current), current);
				}
			}
		});
	}

	/** Told when a page starts to become current (its target page) and when it has settled. */
	public interface OnViewChangeListener {
		void onViewChanged(View view, int currentPage);

		void onViewChanging(View view, int lastPage);
	}

	public void setOnViewChangeListener(OnViewChangeListener listener) {
		onViewChangeListener = listener;
	}

	/**
	 * Overloads ViewPager.setAdapter. getView always gets null as its convertView, so each page is
	 * a fresh view and none are recycled.
	 */
	public void setAdapter(final ListAdapter adapter) {
		pageViews.clear();
		setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return adapter.getCount();
			}

			@Override
			public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
				return view == object;
			}

			@NonNull
			@Override
			public Object instantiateItem(@NonNull ViewGroup container, int position) {
				View view = adapter.getView(position, null, container);
				container.addView(view);
				pageViews.put(position, view);
				return view;
			}

			@Override
			public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
				container.removeView((View) object);
				// Keeps pageViews in step with the pager's live pages.
				pageViews.remove(position);
			}
		});
	}
}
