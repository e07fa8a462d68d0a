/*
 * Closes the dialog on any button and does nothing else with the event join screen.
 */
package com.valrara.thin.activity;

import android.content.DialogInterface;

class EventJoinDismissListener
        implements DialogInterface.OnClickListener {
    final EventJoinActivity activity;

    EventJoinDismissListener(EventJoinActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
