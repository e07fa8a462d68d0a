package com.valrara.thin.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Star rating bar; with integer marks only whole stars can be given.
 */
public class RatingBar extends android.widget.RatingBar {

	public RatingBar(Context context) {
		super(context);
	}

	public RatingBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public float getStarMark() {
		return getRating();
	}

	public void setIntegerMark(boolean integerMark) {
		setStepSize(integerMark ? 1f : 0.5f);
	}
}
