/*
 * Handles a click by showing a confirm dialog that asks the user to confirm this follow-up log.
 * The dialog's buttons go to ConfirmLogDialogListener, which keeps this listener so it can reach
 * the activity.
 */
package com.valrara.thin.activity;

import android.view.View;

import com.valrara.thin.util.DialogUtils;

class ConfirmLogClickListener implements View.OnClickListener {
    final LogPreferenceActivity activity;

    ConfirmLogClickListener(LogPreferenceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        DialogUtils.showConfirmDialog(this.activity, "", "请确认本次随诊日志是否属实", "确定", "取消", new ConfirmLogDialogListener(this));
    }
}
