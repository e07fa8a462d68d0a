/*
 * A ListView whose measured height can be capped at a set pixel value through an AT_MOST spec, so
 * it can size to its rows within that limit.
 */
package com.valrara.thin.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class MyListView extends ListView{

	private int mListViewHeight;

	public MyListView(Context context) {
		super(context);
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public int getListViewHeight() {
		return mListViewHeight;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Any value of zero or more replaces the parent's height spec, while a negative value
		// keeps the parent's spec.
		if (mListViewHeight > -1) {
			// 10000 means "as tall as the content", using the largest size a MeasureSpec can hold
			int height = mListViewHeight == 10000 ? 536870911 : mListViewHeight;
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(height,
					MeasureSpec.AT_MOST);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public void setListViewHeight(int listHeightType) {
		mListViewHeight = listHeightType;
	}

}
