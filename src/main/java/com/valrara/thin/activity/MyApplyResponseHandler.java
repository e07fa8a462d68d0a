/*
 * Ends the activity's submit state on success and failure alike, and shows the success dialog only
 * when the result code is "0".
 */
package com.valrara.thin.activity;

import android.text.TextUtils;

import com.valrara.thin.net.callback.JsonCallback;

import java.util.Map;

import org.json.JSONObject;

class MyApplyResponseHandler implements JsonCallback {
    final MyApplyActivity activity;

    MyApplyResponseHandler(final MyApplyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFail(final String errorMsg) {
        // Clearing the flag in both callbacks allows another submit attempt after any outcome.
        this.activity.submitting = false;
    }

    @Override
    public void onResponse(final JSONObject response, final Map<String, String> requestParams) {
        this.activity.submitting = false;
        JSONObject result = response.optJSONObject("result");
        // optString turns a numeric 0 into "0", so a string or a number both count as success.
        if (result != null && TextUtils.equals(result.optString("code"), "0")) {
            this.activity.showSuccessDialog();
        }
    }
}
