/*
 * Casts a vote for option 2 when the confirmation dialog's positive button is pressed; any other
 * button only closes the dialog.
 */
package com.valrara.thin.activity;

import android.content.DialogInterface;

class WorldCupOption2ClickListener
        implements DialogInterface.OnClickListener {
    final WorldCupGussActivity activity;

    WorldCupOption2ClickListener(WorldCupGussActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (which == DialogInterface.BUTTON_POSITIVE)
            this.activity.vote(2);
    }
}
