/*
 * Handles the buttons of a dialog shown for RewardFragment: the positive button just closes it,
 * and any other button sends the user to SplashActivity.
 */
package com.valrara.thin.fragment;

import android.content.DialogInterface;
import android.content.Intent;

import com.valrara.thin.activity.SplashActivity;

class ChargeDialogClickListener implements DialogInterface.OnClickListener {
    final RewardFragment fragment;

    ChargeDialogClickListener(RewardFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            dialog.dismiss();
        } else {
            Intent intent = new Intent(fragment.activity, SplashActivity.class)
                    .putExtra("login", true).putExtra("kick", false);
            // NEW_TASK with CLEAR_TASK removes the activities of the current task, so Back cannot
            // return here. The extras set login to true and kick to false.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            fragment.activity.startActivity(intent);
            dialog.dismiss();
        }
    }
}
