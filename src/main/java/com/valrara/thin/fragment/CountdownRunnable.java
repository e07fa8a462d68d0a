/*
 * Runs a once-per-second countdown on the fragment's get-code button. Each run lowers the shared
 * countdown and shows the seconds left on a disabled button, then reposts itself; at zero it
 * resets the counter to 60 and re-enables the button.
 */
package com.valrara.thin.fragment;

import com.valrara.thin.R;

class CountdownRunnable implements Runnable {

	final ForgetPasswordFragment fragment;

	CountdownRunnable(ForgetPasswordFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		try {
			fragment.countdown--;
			if (fragment.countdown == 0) {
				// Resetting to 60 here prepares the next countdown, and removeCallbacks drops any
				// copy of this runnable still queued.
				fragment.countdown = 60;
				fragment.getCodeButton.setEnabled(true);
				fragment.getCodeButton.setText(fragment.getString(R.string.get_code));
				fragment.handler.removeCallbacks(CountdownRunnable.this);
			} else {
				fragment.getCodeButton.setEnabled(false);
				String text = String.format(fragment.getResources().getString(
						R.string.register_resend_captchar), fragment.countdown
						+ "");
				fragment.getCodeButton.setText(text);
				fragment.handler.postDelayed(CountdownRunnable.this, 1000);
			}
		} catch (Exception e) {
		}
	}
}
