/*
 * Does nothing when a dialog on the World Cup guessing screen is dismissed.
 */
package com.valrara.thin.activity;

import android.content.DialogInterface;

class WorldCupDismissListener
        implements DialogInterface.OnDismissListener {
    final WorldCupGussActivity activity;

    WorldCupDismissListener(WorldCupGussActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
    }
}
