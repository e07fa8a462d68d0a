/*
 * Finishes log confirmation. When a reply arrives, it shows a tip and turns the activity's confirm
 * button into a disabled, unclickable label, so the same log cannot be confirmed again.
 */
package com.valrara.thin.activity;

import com.valrara.thin.net.callback.JsonCallback;
import com.valrara.thin.util.ToastUtil;

import java.util.Map;

import org.json.JSONObject;

class ConfirmStatusCallback implements JsonCallback {
    final ConfirmLogDialogListener confirmListener;

    ConfirmStatusCallback(ConfirmLogDialogListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    @Override
    public void onResponse(JSONObject result, Map<String, String> header) {
        // The result JSON is not inspected, so any reply delivered to onResponse updates the
        // button. The null check skips the update when the button was never set.
        if (this.confirmListener.confirmClick.activity.confirmButton != null) {
            ToastUtil.showTip(this.confirmListener.confirmClick.activity, "已确认");
            this.confirmListener.confirmClick.activity.confirmButton.setText("已确认");
            this.confirmListener.confirmClick.activity.confirmButton.setEnabled(false);
            this.confirmListener.confirmClick.activity.confirmButton.setClickable(false);
        }

    }

    /**
     * A failed request leaves the button unchanged, so the user can press it again.
     */
    @Override
    public void onFail(String errorMessage) {
    }
}
