package com.valrara.thin.activity;

import android.content.DialogInterface;
import android.view.View;

import com.valrara.thin.widget.ChooseDataDialog;

/**
 * Dialog result handler for the period length; only the first column of the result is read.
 */
class PeriodLengthListener implements ChooseDataDialog.OnClickListener {
		
		final PeriodActivity activity;
		
		PeriodLengthListener(PeriodActivity activity) {
			this.activity = activity;
		}
		
		@Override
		public void onClick(DialogInterface dialog, String[] result) {
			// The text shows the value with the 天 suffix, but periodDate keeps the bare value,
			// e.g. "5" shows "5天" and stores "5".
			activity.periodDateText.setVisibility(View.VISIBLE);
			activity.periodDateText.setText(result[0]+"天");
			activity.periodDate = result[0];
			activity.periodDateHint.setVisibility(View.GONE);
		}
	}
