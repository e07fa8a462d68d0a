/*
 * Cancels the dialog. The positive button (-1, DialogInterface.BUTTON_POSITIVE) then passes the
 * current draftTitle and draftContent to saveDraft and returns. Any other button finishes
 * PublicForumActivity without saving.
 */
package com.valrara.thin.activity;

import android.content.DialogInterface;

class PublicForumRetryDialogListener implements DialogInterface.OnClickListener {
    final PublicForumActivity activity;

    PublicForumRetryDialogListener(PublicForumActivity activity) {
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
