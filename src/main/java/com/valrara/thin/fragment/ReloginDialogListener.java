package com.valrara.thin.fragment;

import android.content.DialogInterface;
import android.content.Intent;

import com.valrara.thin.activity.SplashActivity;

class ReloginDialogListener implements DialogInterface.OnClickListener {
    final TopicDetailFragment3 fragment;

    ReloginDialogListener(TopicDetailFragment3 fragment) {
        this.fragment = fragment;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialog, int which) {
        // Button -1 only closes the dialog. Any other button starts SplashActivity with login true
        // and kick false, then closes it.
        if (which == -1) {
            dialog.dismiss();
            return;
        }
        Intent intent = new Intent(this.fragment.activity, SplashActivity.class).putExtra("login", true).putExtra("kick", false);
        intent.setFlags(268468224);
        this.fragment.activity.startActivity(intent);
        dialog.dismiss();
    }
}
