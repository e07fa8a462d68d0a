/*
 * Reads two flags from the reply's data and sets the activity's submitMode and the visibility of
 * its tip text to match.
 */
package com.valrara.thin.activity;

import android.view.View;

import com.valrara.thin.net.callback.JsonCallback;

import java.util.Map;

import org.json.JSONObject;

class LogPreferenceResponseHandler implements JsonCallback {
    final LogPreferenceActivity activity;

    LogPreferenceResponseHandler(final LogPreferenceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(final JSONObject response, final Map<String, String> requestParams) {
        // A null reply or a missing data object leaves submitMode and the tip exactly as they
        // were.
        if (response == null) {
            return;
        }
        final JSONObject dataObject = response.optJSONObject("data");
        if (dataObject == null) {
            return;
        }
        // optInt gives 0 for a missing key, so a missing flag always leads to the else branch.
        final int customerLogState = dataObject.optInt("finishing");
        final int operation_done = dataObject.optInt("customer_log");
        // Both flags must be 1. For example, finishing=1 with customer_log=0 gives submitMode 0
        // and a visible tip.
        if (customerLogState == 1 && operation_done == 1) {
            this.activity.submitMode = 1;
            if (this.activity.logTipText != null) {
                this.activity.logTipText.setVisibility(View.GONE);
            }
        }
        else {
            this.activity.submitMode = 0;
            if (this.activity.logTipText != null) {
                this.activity.logTipText.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onFail(final String errorMsg) {
    }
}
