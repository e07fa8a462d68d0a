/*
 * Handles the dialog buttons. The positive button only dismisses; any other button restarts
 * SplashActivity with login true and kick false in a new task that clears the current one, then
 * dismisses.
 */
package com.valrara.thin.fragment;

import android.content.DialogInterface;
import android.content.Intent;

import com.valrara.thin.activity.SplashActivity;

class LoginDialogListener implements DialogInterface.OnClickListener {

	final BaseTitleFragment fragment;

	LoginDialogListener(BaseTitleFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if(which == DialogInterface.BUTTON_POSITIVE){
			dialog.dismiss();
		} else {
			Intent intent = new Intent(fragment.activity, SplashActivity.class).putExtra("login", true).putExtra("kick", false);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			fragment.activity.startActivity(intent);
			dialog.dismiss();
		}
	}

}
