/*
 * Reads the status bar height in pixels from the system dimen "status_bar_height", or returns 0
 * when no such resource exists.
 */
package com.valrara.thin.util;

import android.content.Context;

/**
 * 屏幕相关
 */
public final class ScreenUtils {

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    private ScreenUtils() {
    }
}
