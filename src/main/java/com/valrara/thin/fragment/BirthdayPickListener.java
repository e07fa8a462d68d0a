/*
 * Handles the buttons of RegisterFragment's birthday dialog. On confirm, the picked date is saved
 * as epoch milliseconds in birthdayMillis and shown as text, and the dialog is dismissed on every
 * button.
 */
package com.valrara.thin.fragment;

import android.content.DialogInterface;

import java.util.Calendar;

class BirthdayPickListener implements DialogInterface.OnClickListener {

	final RegisterFragment fragment;

	BirthdayPickListener(RegisterFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int operation) {
		if (operation == DialogInterface.BUTTON_POSITIVE) {
			int[] date = fragment.datePicker.getDate();
			if (date != null && date.length == 3) {
				Calendar c = Calendar.getInstance();
				// Calendar months start at zero, so date[1] is passed in unchanged while the text
				// adds one, e.g. {1990, 0, 5} is shown as "1990-1-5". Only year, month and day are
				// set, so the hour and minute keep the current clock values.
				c.set(date[0], date[1], date[2]);
				fragment.birthdayMillis = c.getTimeInMillis();

				fragment.birthdayText.setText((date[0] + "-" + (date[1] + 1) + "-" + date[2]));
			}
		}
		dialog.dismiss();
	}
}
