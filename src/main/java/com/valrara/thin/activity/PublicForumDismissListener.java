/*
 * Does nothing when a dialog on the forum editor is dismissed.
 */
package com.valrara.thin.activity;

import android.content.DialogInterface;

class PublicForumDismissListener
        implements DialogInterface.OnDismissListener {
    final PublicForumActivity activity;

    PublicForumDismissListener(PublicForumActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
    }
}
