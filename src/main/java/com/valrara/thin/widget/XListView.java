/*
 * Extends ListView with a pull-down header and a text footer that trigger refresh and load-more
 * through IXListViewListener. onTouchEvent turns raw Y movement into header height (divided by
 * OFFSET_RADIO) at the top, or into footerPull at the last row, and decides on release. The
 * refreshing and loadingMore flags block repeat calls until the caller runs stopRefresh or
 * stopLoadMore. The list is its own scroll listener and forwards to the one given to
 * setOnScrollListener. A change in height is reported to keyboardStateListener as the keyboard
 * showing or hiding.
 */
package com.valrara.thin.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * ListView with pull-down refresh (header) and load-more (footer, pulled up or tapped).
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	/** Keyboard states reported by the list's height change. */
	public static final int KEYBOARD_STATE_SHOW = -3;
	public static final int KEYBOARD_STATE_HIDE = -2;

	/**
	 * Finger travel is divided by this: a 90 px drag grows the header by 50 px.
	 */
	private static final float OFFSET_RADIO = 1.8f;
	/**
	 * Scaled upward pull, in pixels, needed at the last row to load more; about 90 px of finger
	 * travel.
	 */
	private static final int PULL_LOAD_MORE_DELTA = 50;

	private OnScrollListener scrollListener;
	private IXListViewListener listViewListener;
	private KeyboardStateListener keyboardStateListener;

	private final XListViewHeader headerView;
	private final TextView footerView;
	private boolean footerAdded;

	private boolean enablePullRefresh = true;
	private boolean enablePullLoad = true;
	private boolean refreshing;
	private boolean loadingMore;

	/**
	 * -1 means no gesture is being tracked; the release branch sets it back.
	 */
	private float lastY = -1;
	private int footerPull;

	public XListView(Context context) {
		this(context, null);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The super call is needed because the override of setOnScrollListener only stores the
		// listener, so the list itself receives scroll events and forwards them.
		super.setOnScrollListener(this);
		headerView = new XListViewHeader(context);
		addHeaderView(headerView);
		footerView = new TextView(context);
		int padding = (int) (12 * getResources().getDisplayMetrics().density);
		footerView.setPadding(0, padding, 0, padding);
		footerView.setGravity(Gravity.CENTER);
		footerView.setText("查看更多");
		footerView.setOnClickListener(v -> startLoadMore());
	}

	/** Called back when the list wants fresh data or the next page. */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	public interface KeyboardStateListener {
		void onKeyboardStateChanged(int state);
	}

	public void setXListViewListener(IXListViewListener l) {
		listViewListener = l;
	}

	public void setKeyboardStateListener(KeyboardStateListener l) {
		keyboardStateListener = l;
	}

	public XListViewHeader getXHeaderView() {
		return headerView;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// footerAdded keeps a second setAdapter call from adding the footer again; a null adapter
		// adds none.
		if (!footerAdded && adapter != null) {
			footerAdded = true;
			addFooterView(footerView);
		}
		super.setAdapter(adapter);
	}

	public void setPullRefreshEnable(boolean enable) {
		enablePullRefresh = enable;
		if (!enable) {
			headerView.setVisibleHeight(0);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		enablePullLoad = enable;
		if (enable) {
			// Re-enabling clears any pending load so the footer can trigger again.
			loadingMore = false;
			footerView.setVisibility(View.VISIBLE);
			footerView.setText("查看更多");
		} else {
			footerView.setVisibility(View.GONE);
		}
	}

	public boolean isRefresh() {
		return refreshing;
	}

	public boolean isLoadMore() {
		return loadingMore;
	}

	public void stopRefresh() {
		if (refreshing) {
			refreshing = false;
			headerView.setVisibleHeight(0);
			headerView.setHint("下拉刷新");
		}
	}

	public void stopLoadMore() {
		if (loadingMore) {
			loadingMore = false;
			footerView.setText("查看更多");
		}
	}

	public void setRefreshTime(String time) {
		headerView.timeView.setText("最后更新: " + time);
	}

	private void startRefresh() {
		// Repeat triggers are ignored, so onRefresh runs once until stopRefresh clears the flag.
		if (refreshing || !enablePullRefresh) {
			return;
		}
		refreshing = true;
		headerView.setHint("正在刷新...");
		if (listViewListener != null) {
			listViewListener.onRefresh();
		}
	}

	private void startLoadMore() {
		if (loadingMore || !enablePullLoad) {
			return;
		}
		loadingMore = true;
		footerView.setText("正在加载...");
		if (listViewListener != null) {
			listViewListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// If the DOWN was not seen, the first event becomes the start point, so its delta is zero.
		if (lastY == -1) {
			lastY = ev.getRawY();
		}
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastY = ev.getRawY();
				footerPull = 0;
				break;
			case MotionEvent.ACTION_MOVE:
				float deltaY = ev.getRawY() - lastY;
				lastY = ev.getRawY();
				// The header is resized at the top when it is already open (letting an upward move
				// shrink it) or when the finger moves down; setVisibleHeight keeps the result at 0
				// or more.
				if (enablePullRefresh && !refreshing && getFirstVisiblePosition() == 0
						&& (headerView.getVisibleHeight() > 0 || deltaY > 0)) {
					headerView.setVisibleHeight(headerView.getVisibleHeight() + (int) (deltaY / OFFSET_RADIO));
					headerView.setHint(headerView.getVisibleHeight() > headerView.contentHeight()
							? "松开刷新数据" : "下拉刷新");
					// Keeps the list at its first row while the header grows.
					setSelection(0);
				} else if (enablePullLoad && getLastVisiblePosition() == getCount() - 1 && deltaY < 0) {
					footerPull += (int) (-deltaY / OFFSET_RADIO);
				}
				break;
			default:
				// Reached on UP and CANCEL.
				lastY = -1;
				if (getFirstVisiblePosition() == 0 && headerView.getVisibleHeight() > 0) {
					if (enablePullRefresh && headerView.getVisibleHeight() > headerView.contentHeight()) {
						startRefresh();
					}
					// After release, the header rests at its content height while a refresh runs,
					// even one started before this gesture, and collapses otherwise.
					headerView.setVisibleHeight(refreshing ? headerView.contentHeight() : 0);
				} else if (footerPull > PULL_LOAD_MORE_DELTA && getLastVisiblePosition() == getCount() - 1) {
					startLoadMore();
				}
				footerPull = 0;
				break;
		}
		// Passing every event on keeps normal list scrolling and item clicks working.
		return super.onTouchEvent(ev);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// oldh > 0 skips the first layout: a shorter list is reported as the keyboard showing, a
		// taller one as hiding.
		if (keyboardStateListener != null && oldh > 0 && h != oldh) {
			keyboardStateListener.onKeyboardStateChanged(h < oldh ? KEYBOARD_STATE_SHOW : KEYBOARD_STATE_HIDE);
		}
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		scrollListener = l;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollListener != null) {
			scrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (scrollListener != null) {
			scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	/** The pull-down header: a hint and the last refresh time, shown at the pulled height. */
	public static class XListViewHeader extends LinearLayout {
		private final LinearLayout content;
		private final TextView hintView;
		final TextView timeView;

		public XListViewHeader(Context context) {
			super(context);
			content = new LinearLayout(context);
			content.setOrientation(VERTICAL);
			content.setGravity(Gravity.CENTER);
			int padding = (int) (10 * getResources().getDisplayMetrics().density);
			content.setPadding(0, padding, 0, padding);
			hintView = new TextView(context);
			hintView.setText("下拉刷新");
			timeView = new TextView(context);
			content.addView(hintView);
			content.addView(timeView);
			setGravity(Gravity.BOTTOM);
			addView(content, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			// The header starts collapsed, at 0 px.
			setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		}

		/** Sets the colour of both lines from a colour resource id. */
		public void setTextColor(int colorRes) {
			int color = getResources().getColor(colorRes);
			hintView.setTextColor(color);
			timeView.setTextColor(color);
		}

		void setHint(String hint) {
			hintView.setText(hint);
		}

		int contentHeight() {
			// Before the first layout the content has no height yet, so it is measured without
			// limits to get its natural height.
			if (content.getHeight() == 0) {
				content.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
						MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				return content.getMeasuredHeight();
			}
			return content.getHeight();
		}

		/** As tall as the pull has made it: a list measures its header at its natural height otherwise. */
		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			// Children are measured at their natural size, but the header reports the height
			// stored in its layout params.
			setMeasuredDimension(getMeasuredWidth(), getVisibleHeight());
		}

		int getVisibleHeight() {
			return getLayoutParams().height;
		}

		void setVisibleHeight(int height) {
			ViewGroup.LayoutParams lp = getLayoutParams();
			lp.height = Math.max(height, 0);
			setLayoutParams(lp);
		}
	}
}
