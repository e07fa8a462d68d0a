/*
 * Casts a vote for option 1 when the confirmation dialog's positive button is pressed; any other
 * button only closes the dialog.
 */
package com.valrara.thin.activity;

import android.content.DialogInterface;

class WorldCupOption1ClickListener
        implements DialogInterface.OnClickListener {
    final WorldCupGussActivity activity;

    WorldCupOption1ClickListener(WorldCupGussActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (which == DialogInterface.BUTTON_POSITIVE)
            this.activity.vote(1);
    }
}
