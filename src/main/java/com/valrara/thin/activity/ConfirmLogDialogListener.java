/*
 * Second step of log confirmation. When the dialog's positive button is pressed, it posts the log
 * id with status 2 and the current user token, and the reply goes to ConfirmStatusCallback.
 */
package com.valrara.thin.activity;

import android.content.DialogInterface;

import com.valrara.thin.action.UserManager;
import com.valrara.thin.net.RequestHelper;

import java.util.HashMap;
import java.util.Map;

class ConfirmLogDialogListener implements DialogInterface.OnClickListener {
    final ConfirmLogClickListener confirmClick;

    ConfirmLogDialogListener(ConfirmLogClickListener confirmClick) {
        this.confirmClick = confirmClick;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The dialog is dismissed for every button, so the cancel button only closes it.
        dialog.dismiss();
        if(which == DialogInterface.BUTTON_POSITIVE) {
            Map<String, String> params = new HashMap<>();
            params.put("token", UserManager.getToken());
            params.put("id", this.confirmClick.activity.logId);
            params.put("status", "2");
            // The callback receives this listener so it can reach the activity's confirm button
            // through confirmClick.
            RequestHelper.requestJson(this.confirmClick.activity, "https://api.example/thin/api/v1/diagnosis/set_log_status.json", params, new ConfirmStatusCallback(this), true);
        }

    }
}
