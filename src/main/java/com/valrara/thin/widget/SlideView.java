/*
 * Builds a horizontal row holding a content container as wide as the row and a fixed-width holder
 * past its right edge, then scrolls the row's contents left to uncover the holder.
 * onInterceptTouchEvent records the down point and takes the gesture once startDrag sees a mostly
 * horizontal move. onTouchEvent then follows the finger and, on release, snaps open or shut
 * through the Scroller that computeScroll advances each frame. The listener hears START_SCROLL
 * once per drag and ON or OFF on each release.
 */
package com.valrara.thin.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.valrara.thin.R;

/**
 * List row that slides left to uncover a delete area (id holder) behind its content.
 */
public class SlideView extends LinearLayout {

	public static final int SLIDE_STATUS_OFF = 0;
	public static final int SLIDE_STATUS_START_SCROLL = 1;
	public static final int SLIDE_STATUS_ON = 2;

	private final LinearLayout viewContent;
	private final Scroller scroller;
	private final int holderWidth;
	private final int touchSlop;
	private OnSlideListener onSlideListener;

	private float downX;
	private float downY;
	private float lastX;
	private boolean dragging;

	public interface OnSlideListener {
		void onSlide(View view, int status);
	}

	public SlideView(Context context) {
		this(context, null);
	}

	public SlideView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// 120 dp in pixels (240 px at density 2); this is both the holder's width and the furthest
		// the row may scroll.
		holderWidth = Math.round(120 * getResources().getDisplayMetrics().density);
		viewContent = new LinearLayout(context);
		addView(viewContent, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		LinearLayout holder = new LinearLayout(context);
		holder.setId(R.id.holder);
		holder.setGravity(Gravity.CENTER);
		holder.setBackgroundColor(Color.parseColor("#E53935"));
		holder.setClickable(true);
		TextView delete = new TextView(context);
		delete.setText("删除");
		delete.setTextColor(Color.WHITE);
		holder.addView(delete);
		addView(holder, new LayoutParams(holderWidth, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setContentView(View view) {
		viewContent.addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public void setOnSlideListener(OnSlideListener onSlideListener) {
		this.onSlideListener = onSlideListener;
	}

	/** Slides the row back closed. */
	public void shrink() {
		if (getScrollX() != 0) {
			smoothScrollTo(0);
		}
	}

	private void smoothScrollTo(int destX) {
		int scrollX = getScrollX();
		// Duration is 3 ms per pixel of travel, so closing from 240 px takes 720 ms.
		scroller.startScroll(scrollX, 0, destX - scrollX, 0, Math.abs(destX - scrollX) * 3);
		invalidate();
	}

	@Override
	public void computeScroll() {
		// While the scroller runs, each frame scrolls to its current position and posts another
		// invalidate, which keeps the loop going until the animation ends.
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
	}

	private boolean startDrag(MotionEvent ev) {
		float dx = Math.abs(ev.getX() - downX);
		// A drag starts only when horizontal travel since the down exceeds both the touch slop and
		// the vertical travel; a move of dx 20, dy 30 stays with the parent so it can scroll
		// vertically.
		if (!dragging && dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
			dragging = true;
			getParent().requestDisallowInterceptTouchEvent(true);
			if (onSlideListener != null) {
				onSlideListener.onSlide(this, SLIDE_STATUS_START_SCROLL);
			}
		}
		return dragging;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = lastX = ev.getX();
				downY = ev.getY();
				dragging = false;
				// A down during a snap stops the animation where it is, so the new drag continues
				// from the current offset.
				if (!scroller.isFinished()) {
					scroller.abortAnimation();
				}
				// Not intercepting on down lets taps still reach the content and the holder.
				return false;
			case MotionEvent.ACTION_MOVE:
				lastX = ev.getX();
				return startDrag(ev);
			default:
				return dragging;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = lastX = ev.getX();
				downY = ev.getY();
				dragging = false;
				return true;
			case MotionEvent.ACTION_MOVE:
				if (startDrag(ev)) {
					// Moving the finger left (lastX greater than x) increases scrollX, which is
					// clamped to 0..holderWidth; at 200 with a 60 px move the result 260 becomes
					// 240.
					int newScrollX = getScrollX() + (int) (lastX - ev.getX());
					scrollTo(Math.max(0, Math.min(newScrollX, holderWidth)), 0);
				}
				lastX = ev.getX();
				return true;
			default:
				if (dragging) {
					dragging = false;
					// Reached on UP and CANCEL: past half the holder width the row opens, so with
					// 240 px a scrollX of 121 opens and 120 closes.
					boolean open = getScrollX() > holderWidth / 2;
					smoothScrollTo(open ? holderWidth : 0);
					if (onSlideListener != null) {
						onSlideListener.onSlide(this, open ? SLIDE_STATUS_ON : SLIDE_STATUS_OFF);
					}
				}
				return true;
		}
	}
}
