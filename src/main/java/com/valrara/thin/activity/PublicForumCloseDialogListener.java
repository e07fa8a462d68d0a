/*
 * Cancels the dialog on every button. The positive button (-1, DialogInterface.BUTTON_POSITIVE)
 * leaves PublicForumActivity open, and any other button finishes it.
 */
package com.valrara.thin.activity;

import android.content.DialogInterface;

class PublicForumCloseDialogListener implements DialogInterface.OnClickListener {
    final PublicForumActivity activity;

    PublicForumCloseDialogListener(PublicForumActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface paramDialogInterface, int paramInt) {
        paramDialogInterface.cancel();
        if (paramInt != -1) {
            activity.finish();
        }
    }
}
