/*
 * Draws an image span centred vertically in its line and reports line metrics built around the
 * image's height. During layout, getSize returns the width and adjusts the font metrics. draw then
 * uses the line's top and bottom to place the drawable.
 */
package com.valrara.thin.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class VerticalImageSpan extends ImageSpan {  
    public VerticalImageSpan(Drawable drawable) {  
        super(drawable);  
    }  

    @Override  
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x,  
            int top, int y, int bottom, Paint paint) {  
        Drawable b = getDrawable();  
        canvas.save();  
        // The line box height minus the drawable's bounds bottom is split evenly above and below.
        // For example, top 0, bottom 60 and a bounds bottom of 40 give a transY of 10.
        int transY = (bottom - top - b.getBounds().bottom) / 2 + top;  
        canvas.translate(x, transY);  
        b.draw(canvas);  
        canvas.restore();  
    }  
    
    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end,
    		Paint.FontMetricsInt fm) {
    	Drawable d = getDrawable();
        Rect rect =  d.getBounds();
        if (fm != null) {
            Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
            int fontHeight = fmPaint.bottom - fmPaint.top;
            int drHeight = rect.bottom - rect.top;
            // The metrics extend a quarter of the font height either side of the image's middle. A
            // 48-pixel font and a 40-pixel image give an offset of 12 and a half height of 20, so
            // ascent is -32 and descent is 8.
            int fontOffset = fontHeight / 4;
            int halfDrHeight = drHeight / 2;
            int top = halfDrHeight - fontOffset;
            int bottom = halfDrHeight + fontOffset;

            fm.ascent = -bottom;
            fm.top = -bottom;
            fm.bottom = top;
            fm.descent = top;
        }
        // The span is as wide as the bounds' right edge. When fm is null, only this width is
        // computed.
        return rect.right;
    }

    public VerticalImageSpan(Context context, Bitmap bitmap) {
        super(context, bitmap);
    }
}
