/*
 * Grid that measures itself at full content height so it can sit inside a scrolling parent.
 */
package com.valrara.thin.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

public class ShareDetailGridView extends GridView{

	public ShareDetailGridView(Context context) {
		super(context);
	}

	public ShareDetailGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ShareDetailGridView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// An AT_MOST spec with a huge size lets every row be measured; the shift keeps the size
		// within the 30 bits a MeasureSpec leaves beside its mode.
		int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
