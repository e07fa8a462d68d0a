/*
 * Cancels the dialog. The positive button (-1, DialogInterface.BUTTON_POSITIVE) then hands the
 * activity's draftTitle and draftContent to saveDraft and keeps the screen. Any other button
 * finishes PublicForumActivity and nothing is saved.
 */
package com.valrara.thin.activity;

import android.content.DialogInterface;

class PublicForumSubmitDialogListener implements DialogInterface.OnClickListener {
    final PublicForumActivity activity;

    PublicForumSubmitDialogListener(PublicForumActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface paramDialogInterface, int paramInt) {
        paramDialogInterface.cancel();
        if (paramInt == -1) {
            activity.saveDraft(activity.draftTitle, activity.draftContent);
            return;
        }
        activity.finish();
    }
}
