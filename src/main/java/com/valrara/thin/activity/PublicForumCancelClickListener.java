/*
 * Handles the leave-without-posting dialog on the forum editor.
 */
package com.valrara.thin.activity;

import android.content.DialogInterface;

class PublicForumCancelClickListener
        implements DialogInterface.OnClickListener {
    final PublicForumActivity activity;

    PublicForumCancelClickListener(PublicForumActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // cancel() also runs any cancel listener set on the dialog before it is dismissed.
        dialog.cancel();
        // positive button saves a draft, any other button discards it
        if (which == DialogInterface.BUTTON_POSITIVE)
            this.activity.saveDraft(this.activity.draftTitle, this.activity.draftContent);
        else
            this.activity.finish();
    }
}
