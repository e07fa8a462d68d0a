/*
 * Shows short Toast messages; every public method forwards to one of two private toast helpers and
 * differs only in taking text or a string resource, adding a status code, or using LENGTH_LONG,
 * which only showLong and showToastLong do.
 */
package com.valrara.thin.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast 提示，各 show 方法都只显示一条 Toast
 */
public final class ToastUtil {

    /**
     * Toast.makeText must run on a thread with a Looper, normally the main thread.
     */
    private static void toast(Context context, CharSequence text, int duration) {
        Toast.makeText(context, text, duration).show();
    }

    /**
     * getText keeps any styling in the resource string; the duration is always LENGTH_SHORT.
     */
    private static void toast(Context context, int resId) {
        toast(context, context.getText(resId), Toast.LENGTH_SHORT);
    }

    public static void show(Context context, CharSequence text) {
        toast(context, text, Toast.LENGTH_SHORT);
    }

    /**
     * 带状态码的提示
     */
    public static void show(Context context, int statusCode, String text) {
        // Example: "Timeout" with 500 shows "Timeout(500)"; a null text shows "null(500)".
        toast(context, text + "(" + statusCode + ")", Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, CharSequence text) {
        toast(context, text, Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, int resId) {
        toast(context, resId);
    }

    public static void showToast(Context context, int statusCode, String text) {
        show(context, statusCode, text);
    }

    public static void showMessage(Context context, CharSequence text) {
        toast(context, text, Toast.LENGTH_SHORT);
    }

    public static void showResMessage(Context context, int resId) {
        toast(context, resId);
    }

    public static void showTip(Context context, CharSequence text) {
        toast(context, text, Toast.LENGTH_SHORT);
    }

    public static void showHint(Context context, CharSequence text) {
        toast(context, text, Toast.LENGTH_SHORT);
    }

    public static void showHint(Context context, int resId) {
        toast(context, resId);
    }

    public static void showShort(Context context, CharSequence text) {
        toast(context, text, Toast.LENGTH_SHORT);
    }

    public static void showText(Context context, CharSequence text) {
        toast(context, text, Toast.LENGTH_SHORT);
    }

    public static void showNotice(Context context, CharSequence text) {
        toast(context, text, Toast.LENGTH_SHORT);
    }

    public static void showSuccessToast(Context context, CharSequence text) {
        toast(context, text, Toast.LENGTH_SHORT);
    }

    public static void showError(Context context, CharSequence text) {
        toast(context, text, Toast.LENGTH_SHORT);
    }

    public static void showLong(Context context, CharSequence text) {
        toast(context, text, Toast.LENGTH_LONG);
    }

    public static void showToastLong(Context context, CharSequence text) {
        toast(context, text, Toast.LENGTH_LONG);
    }

    private ToastUtil() {
    }
}
