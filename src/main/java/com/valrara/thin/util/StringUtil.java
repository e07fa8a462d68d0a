/*
 * Both methods use TextUtils.isEmpty: null or zero length is empty, while "  " is not.
 */
package com.valrara.thin.util;

import android.text.TextUtils;

/**
 * 字符串判断
 */
public final class StringUtil {

    public static boolean isEmpty(CharSequence text) {
        return TextUtils.isEmpty(text);
    }

    public static boolean isNullOrEmpty(String text) {
        return TextUtils.isEmpty(text);
    }

    private StringUtil() {
    }
}
