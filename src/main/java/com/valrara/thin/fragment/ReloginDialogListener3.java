/*
 * Handles button presses in a dialog shown by ReplyListFragment. The positive button only closes
 * the dialog. Any other button restarts the app at SplashActivity with login=true and kick=false.
 */
package com.valrara.thin.fragment;

import android.content.DialogInterface;
import android.content.Intent;

import com.valrara.thin.activity.SplashActivity;

class ReloginDialogListener3 implements DialogInterface.OnClickListener {
    /**
     * Provides the activity used as the launch context; it must still be attached when a button is
     * pressed.
     */
    final ReplyListFragment fragment;


    ReloginDialogListener3(ReplyListFragment replyListFragment) {
        fragment = replyListFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            dialog.dismiss();
        } else {
            Intent intent = new Intent(fragment.activity,
                    SplashActivity.class)
                    .putExtra("login", true).putExtra(
                            "kick", false);
            // CLEAR_TASK only takes effect together with NEW_TASK, and the pair drops the whole
            // back stack before the splash screen opens.
            intent
                    .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                            | Intent.FLAG_ACTIVITY_NEW_TASK);
            fragment.activity.startActivity(intent);
            dialog.dismiss();
        }
    }
}
