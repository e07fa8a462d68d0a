/*
 * Handles clicks on a login dialog using a BaseItemAdapter's context. Every button dismisses the
 * dialog. Any button other than the positive one first opens SplashActivity with a login request.
 */
package com.valrara.thin.adapter;

import android.content.DialogInterface;
import android.content.Intent;

import com.valrara.thin.activity.SplashActivity;

/**
 * The login prompt: the left button closes it, the right one ("去登录") opens the login screen.
 */
class LoginDialogClickListener implements DialogInterface.OnClickListener {
    final BaseItemAdapter owner;

    LoginDialogClickListener(BaseItemAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which != DialogInterface.BUTTON_POSITIVE) {
            Intent intent = new Intent(owner.context, SplashActivity.class).putExtra("login", true).putExtra("kick", false);
            // CLEAR_TASK works only together with NEW_TASK. Together they clear the existing task,
            // so SplashActivity becomes its root.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            owner.context.startActivity(intent);
        }
        dialog.dismiss();
    }
}
