/*
 * Handles both buttons of the activity's error dialog. Positive scrolls the preference list to the
 * first preference with an error, and negative closes the activity only when finishOnCancel was
 * set at construction.
 */
package com.valrara.thin.activity;

import android.content.DialogInterface;

import com.valrara.thin.widget.MyPreference;

class LogPreferenceDialogListener implements DialogInterface.OnClickListener {
    final LogPreferenceActivity activity;
    final boolean finishOnCancel;

    LogPreferenceDialogListener(final LogPreferenceActivity activity, final boolean finishOnCancel) {
        this.activity = activity;
        this.finishOnCancel = finishOnCancel;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // The dialog is dismissed for every button before any action runs.
        dialog.dismiss();
        if (which == DialogInterface.BUTTON_POSITIVE) {
            // The bounds check keeps getPreference in range, so a firstErrorIndex of -1 or one
            // past the count scrolls nothing.
            if (this.activity.firstErrorIndex >= 0 && this.activity.firstErrorIndex < this.activity.preferenceScreen.getPreferenceCount() && (MyPreference) this.activity.preferenceScreen.getPreference(this.activity.firstErrorIndex) != null && this.activity.listView != null) {
                this.activity.listView.setSelection(this.activity.firstErrorIndex);
            }
        }
        else if (which == DialogInterface.BUTTON_NEGATIVE && this.finishOnCancel) {
            this.activity.finish();
        }
    }
}
