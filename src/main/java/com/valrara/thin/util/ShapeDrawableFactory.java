/*
 * Builds a filled GradientDrawable from color strings, where -1 means "use the default" for shape,
 * radius and stroke width.
 */
package com.valrara.thin.util;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

public class ShapeDrawableFactory {

    /**
     * 创建 Shape Drawable
     * @param strokeWidth：边框宽度
     * @param radius：圆角半径
     * @param shape：边框形状，如：GradientDrawable.RECTANGLE
     * @param strokeColorStr：边框色值，如：#FFFFFF
     * @param colorStr：填充色值
     * @return 创建的 GradientDrawable
     */
    public static GradientDrawable createShape(int strokeWidth, int radius, int shape, String strokeColorStr, String colorStr) {

        GradientDrawable gd = null;

        int strokeColor = Color.WHITE;
        boolean hasStrokeColor = false;

        // A stroke needs a non-empty stroke color and a width other than -1. For example,
        // createShape(2, -1, -1, "#FF0000", "#FFFFFF") gives a white rectangle with square corners
        // and a 2-pixel red border.
        if (strokeColorStr != null && !strokeColorStr.equals("")) {
            strokeColor = Color.parseColor(strokeColorStr);
            hasStrokeColor = true;
        }

        // colorStr is required: Color.parseColor throws for null or unrecognized values.
        int color = Color.parseColor(colorStr);

        gd = new GradientDrawable();
        gd.setColor(color);

        if (-1 == shape)
            gd.setShape(GradientDrawable.RECTANGLE);
        else
            gd.setShape(shape);

        if (-1 != radius)
            gd.setCornerRadius(radius);

        if (-1 != strokeWidth && hasStrokeColor)
            gd.setStroke(strokeWidth, strokeColor);

        return gd;

    }

}
