/*
 * Draws a pill-shaped outline around the text, stroked in the text color, and skips it when the
 * text is exactly "  -".
 */
package com.valrara.thin.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.valrara.thin.config.PathConfig;

/**
 *@Description 自定义外圈有颜色的TextView
 *
 */
public class MyBorderTextView extends TextView{

	/**
	 * Stroke paint whose color setTextColor(int) keeps equal to the text color.
	 */
	private Paint mPaint;
	private RectF mRect;
	public MyBorderTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setStrokeWidth(1*PathConfig.widthScale);  
		mPaint.setStyle(Paint.Style.STROKE);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		if(TextUtils.equals("  -", this.getText()))
			return;
	    canvas.setDrawFilter(new PaintFlagsDrawFilter(0,   
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));  
	    // Allocated on the first draw, then set from the current size on every draw.
	    if(mRect == null)
	    	mRect = new RectF();
	    // The inset equals the stroke width so the line stays inside the view. A corner radius of
	    // half the height turns both ends into semicircles.
	    mRect.set(1 * PathConfig.widthScale , 1 * PathConfig.widthScale,  //
	    			this.getWidth() - 1 * PathConfig.widthScale, this.getHeight() - 1 * PathConfig.widthScale);
	    canvas.drawRoundRect(mRect, this.getHeight() / 2, this.getHeight() / 2, mPaint);
	}


	@Override
	public void setTextColor(int color) {
		mPaint.setColor(color);
		super.setTextColor(color);
	}
}
