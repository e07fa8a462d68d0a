/*
 * Handles the buttons of a dialog raised from TopicDetailFragment3. The positive button only
 * closes the dialog. Any other button opens SplashActivity with login=true and kick=false, then
 * closes the dialog.
 */
package com.valrara.thin.fragment;

import android.content.DialogInterface;
import android.content.Intent;

import com.valrara.thin.activity.SplashActivity;

class LoginKickListener implements DialogInterface.OnClickListener {

	final TopicDetailFragment3 fragment;

	LoginKickListener(TopicDetailFragment3 fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			dialog.dismiss();
		} else {
			Intent splashIntent = new Intent(fragment.activity, SplashActivity.class).putExtra("login", true).putExtra(
					"kick", false);
			// NEW_TASK together with CLEAR_TASK starts SplashActivity in a fresh task and removes
			// the activities already in it, so back cannot return to the topic screen.
			splashIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			fragment.activity.startActivity(splashIntent);
			dialog.dismiss();
		}
	}
}
