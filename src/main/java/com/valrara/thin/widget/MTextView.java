/*
 * Works as a plain TextView; setMText passes the text unchanged to setText, so any spans in it are
 * kept as given.
 */
package com.valrara.thin.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView for text mixed with emoji spans.
 */
public class MTextView extends TextView {

	public MTextView(Context context) {
		super(context);
	}

	public MTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMText(CharSequence text) {
		setText(text);
	}
}
