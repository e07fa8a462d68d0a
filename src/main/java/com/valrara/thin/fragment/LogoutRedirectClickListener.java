/*
 * Handles the buttons of a logout prompt in TopicDetailFragment3; every non-positive button starts
 * SplashActivity.
 */
package com.valrara.thin.fragment;

import android.content.DialogInterface;
import android.content.Intent;

import com.valrara.thin.activity.SplashActivity;

/**
 * Dialog buttons for a logout prompt. The positive button only dismisses the dialog.
 */
class LogoutRedirectClickListener implements DialogInterface.OnClickListener {
    final TopicDetailFragment3 dialogHost;

    LogoutRedirectClickListener(TopicDetailFragment3 dialogHost) {
        this.dialogHost = dialogHost;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            dialog.dismiss();
        } else {
            // SplashActivity receives the extras login=true and kick=false.
            Intent intent = new Intent(this.dialogHost.activity, SplashActivity.class).putExtra("login", true).putExtra("kick", false);
            // The two flags start SplashActivity in a cleared task, dropping the activities
            // beneath it, so Back cannot return to the topic.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            this.dialogHost.activity.startActivity(intent);
            dialog.dismiss();
        }

    }
}
