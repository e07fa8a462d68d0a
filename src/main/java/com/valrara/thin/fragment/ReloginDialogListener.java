package com.valrara.thin.fragment;

import android.content.DialogInterface;
import android.content.Intent;

import com.valrara.thin.activity.SplashActivity;

class ReloginDialogListener implements DialogInterface.OnClickListener {
    final TopicDetailFragment3 fragment;

    ReloginDialogListener(TopicDetailFragment3 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The positive button only closes the dialog. Any other button starts SplashActivity with login true
        // and kick false, then closes it.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            dialog.dismiss();
            return;
        }
        Intent intent = new Intent(this.fragment.activity, SplashActivity.class).putExtra("login", true).putExtra("kick", false);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        this.fragment.activity.startActivity(intent);
        dialog.dismiss();
    }
}
