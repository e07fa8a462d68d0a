/*
 * Darkens the top of an image with a translucent band that shrinks as a 0–100 progress value
 * grows, and draws the percentage in the centre; setProgress stores the value and asks for the
 * redraw that onDraw reads.
 */
package com.valrara.thin.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image being uploaded: the part not yet sent is dimmed and the percentage is drawn in the middle.
 */
public class ProcessImageView extends ImageView {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int progress = 0;

	public ProcessImageView(Context context) {
		this(context, null);
	}

	public ProcessImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
	}

	public void setProgress(int progress) {
		this.progress = progress;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();
		paint.setColor(Color.parseColor("#70000000"));
		// The band's bottom edge is height minus height*progress/100: on a 200 px view at progress
		// 25 it covers the top 150 px, and at 100 it has no height.
		canvas.drawRect(0, 0, width, height - height * progress / 100f, paint);
		paint.setColor(Color.WHITE);
		canvas.drawText(progress + "%", width / 2f, height / 2f, paint);
	}
}
