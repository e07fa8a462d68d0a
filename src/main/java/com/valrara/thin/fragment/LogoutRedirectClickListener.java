package com.valrara.thin.fragment;

import android.content.DialogInterface;
import android.content.Intent;

import com.valrara.thin.activity.SplashActivity;

/**
 * Dialog buttons for a logout prompt. The button with which == -1 only dismisses the dialog.
 */
class LogoutRedirectClickListener implements DialogInterface.OnClickListener {
    final TopicDetailFragment3 dialogHost;

    LogoutRedirectClickListener(TopicDetailFragment3 dialogHost) {
        this.dialogHost = dialogHost;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == -1) {
            dialog.dismiss();
        } else {
            // Every other button opens the splash screen with login requested and kick off.
            Intent intent = new Intent(this.dialogHost.activity, SplashActivity.class).putExtra("login", true).putExtra("kick", false);
            intent.setFlags(268468224);
            this.dialogHost.activity.startActivity(intent);
            dialog.dismiss();
        }

    }
}
