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
        this.activity.durationText.setVisibility(View.VISIBLE);
        this.activity.durationText.setText(values[0] + "天");
        this.activity.duration = values[0];
        this.activity.durationHint.setVisibility(View.GONE);
    }
}
