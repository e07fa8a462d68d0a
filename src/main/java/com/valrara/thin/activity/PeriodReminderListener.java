/*
 * Applies the reminder choice from ChooseDataDialog. "不提醒" sets notifyText to "0". Any other
 * choice is shown with a "天提醒" suffix, and the arrow hint is hidden.
 */
package com.valrara.thin.activity;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

import com.valrara.thin.widget.ChooseDataDialog;

class PeriodReminderListener implements ChooseDataDialog.OnClickListener {
		
		final PeriodActivity activity;
		
		PeriodReminderListener(PeriodActivity activity) {
			this.activity = activity;
		}
		
		@Override
		public void onClick(DialogInterface dialog, String[] result) {
			activity.notifyView.setVisibility(View.VISIBLE);
			if(TextUtils.equals(result[0], "不提醒")) {
				activity.notifyView.setText("不提醒");
				activity.notifyText = "0";
			}
			else {
				activity.notifyView.setText(result[0]+"天提醒");
				// Only the character at index 2 is kept. Every option other than "不提醒" must
				// therefore be at least three characters long, or substring throws.
				activity.notifyText = result[0].substring(2, 3);
			}
			
			activity.notifyArrow.setVisibility(View.GONE);
		}
	}
