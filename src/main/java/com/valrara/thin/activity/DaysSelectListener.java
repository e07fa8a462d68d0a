/*
 * Takes the value picked in a ChooseDataDialog and stores it as the duration in days on
 * PeriodActivity. The value is shown with a day suffix, and the arrow is hidden.
 */
package com.valrara.thin.activity;

import android.content.DialogInterface;
import android.view.View;

import com.valrara.thin.widget.ChooseDataDialog;

class DaysSelectListener implements ChooseDataDialog.OnClickListener {
    final PeriodActivity activity;

    DaysSelectListener(PeriodActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, String[] values) {
        this.activity.durationView.setVisibility(View.VISIBLE);
        // Only values[0] is read, so values must hold at least one entry. For a pick of "5" the
        // view shows "5天" and durationDays becomes "5".
        this.activity.durationView.setText(values[0] + "天");
        this.activity.durationDays = values[0];
        this.activity.durationArrow.setVisibility(View.GONE);
    }
}
