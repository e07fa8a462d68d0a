/*
 * Handles the start-log confirmation dialog. The dialog is dismissed first, and only the positive
 * button opens a new LogPreferenceActivity with type 0 and this activity's userId.
 */
package com.valrara.thin.activity;

import android.content.DialogInterface;
import android.content.Intent;

class StartLogClickListener implements DialogInterface.OnClickListener {
    final LogPreferenceActivity activity;

    StartLogClickListener(LogPreferenceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (which == DialogInterface.BUTTON_POSITIVE)
            activity.startActivity(new Intent(activity, LogPreferenceActivity.class).putExtra("type", 0).putExtra("userId", activity.userId));
    }
}
