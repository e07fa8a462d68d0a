/*
 * Applies the period length picked in ChooseDataDialog. The first column is shown with a "天"
 * suffix and stored raw as periodLength, and the arrow hint is hidden.
 */
package com.valrara.thin.activity;

import android.content.DialogInterface;
import android.view.View;

import com.valrara.thin.widget.ChooseDataDialog;

class PeriodLengthListener implements ChooseDataDialog.OnClickListener {
		
		final PeriodActivity activity;
		
		PeriodLengthListener(PeriodActivity activity) {
			this.activity = activity;
		}
		
		@Override
		public void onClick(DialogInterface dialog, String[] result) {
			activity.periodText.setVisibility(View.VISIBLE);
			activity.periodText.setText(result[0]+"天");
			// PeriodRecordCallback later saves this raw string as period_date.
			activity.periodLength = result[0];
			activity.periodArrow.setVisibility(View.GONE);
		}
	}
