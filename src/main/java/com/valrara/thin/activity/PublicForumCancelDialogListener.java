/*
 * Handles a dialog button. The dialog is always cancelled first. Any button other than the
 * positive one (-1, DialogInterface.BUTTON_POSITIVE) then finishes PublicForumActivity, while the
 * positive button only closes the dialog.
 */
package com.valrara.thin.activity;

import android.content.DialogInterface;

class PublicForumCancelDialogListener implements DialogInterface.OnClickListener {
    final PublicForumActivity activity;

    PublicForumCancelDialogListener(PublicForumActivity activity) {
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
