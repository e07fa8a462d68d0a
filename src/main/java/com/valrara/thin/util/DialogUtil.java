/*
 * Keeps at most one shared ProgressDialog: showLoading dismisses any current one before showing a
 * new one for the given context, setLoadingContent sets its message, and dissmiss closes it and
 * clears the reference.
 */
package com.valrara.thin.util;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 共用的加载对话框
 */
public final class DialogUtil {

    /**
     * Null when no dialog is shown; setLoadingContent then does nothing.
     */
    private static ProgressDialog loadingDialog;

    public static void showLoading(Context context, boolean cancelable) {
        dissmiss();
        loadingDialog = new ProgressDialog(context);
        loadingDialog.setCancelable(cancelable);
        loadingDialog.show();
    }

    public static void setLoadingContent(String content) {
        if (loadingDialog != null) {
            loadingDialog.setMessage(content);
        }
    }

    public static void dissmiss() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    private DialogUtil() {
    }
}
