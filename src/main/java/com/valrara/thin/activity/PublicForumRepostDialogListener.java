/*
 * Cancels the dialog. The positive button (-1, DialogInterface.BUTTON_POSITIVE) then saves the
 * activity's current draftTitle and draftContent through saveDraft and keeps the screen open. Any
 * other button finishes the activity without saving.
 */
package com.valrara.thin.activity;

import android.content.DialogInterface;

class PublicForumRepostDialogListener implements DialogInterface.OnClickListener {
    final PublicForumActivity activity;

    PublicForumRepostDialogListener(PublicForumActivity activity) {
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
