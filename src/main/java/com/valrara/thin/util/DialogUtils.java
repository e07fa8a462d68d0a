/*
 * Builds and immediately shows dialogs, returning each one so the caller can dismiss it later.
 */
package com.valrara.thin.util;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.valrara.thin.widget.CustomDialog;

public final class DialogUtils {

    /**
     * 显示进度对话框，按返回按钮无法销毁
     */
    public static ProgressDialog showProgressDialog(final int resId, final Context context) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setCancelable(false);
        // The message is read from a string resource, so resId must name one; the caller holds the
        // returned dialog to close it.
        dialog.setMessage(context.getResources().getString(resId));
        dialog.show();

        return dialog;
    }

    public static Dialog showConfirmDialog(final Context context, String title, String message
            , String leftButton, String rightButton, DialogInterface.OnClickListener listener) {
        // leftButton becomes the positive button and rightButton the negative one.
        Dialog dialog = new CustomDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton(rightButton)
                .setCenter(true)
                .setPositiveButton(leftButton)
                .setOnClickListener(listener)
                .create();
        // Exceptions from show are swallowed, so the dialog is returned even if it never appeared.
        try {
            dialog.show();
        } catch (Exception e) {
        }
        return dialog;
    }

}
