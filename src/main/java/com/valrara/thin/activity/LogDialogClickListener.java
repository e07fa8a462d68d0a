/*
 * Handles the log dialog's buttons. The dialog is dismissed first; the positive button then turns
 * logging on, and any other button finishes the activity.
 */
package com.valrara.thin.activity;

import android.content.DialogInterface;

class LogDialogClickListener implements DialogInterface.OnClickListener {
    final LogPreferenceActivity activity;

    LogDialogClickListener(LogPreferenceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();

        if (which == DialogInterface.BUTTON_POSITIVE) {
            activity.enableLog(true);
        } else {
            activity.finish();
        }
    }
}
