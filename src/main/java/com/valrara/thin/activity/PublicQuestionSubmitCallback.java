/*
 * Handles the reply to a question submission. When the response has no data object it toasts an
 * error message, and in every case it then finishes the activity.
 */
package com.valrara.thin.activity;

import com.valrara.thin.config.PathConfig;
import com.valrara.thin.net.callback.JsonCallback;
import com.valrara.thin.util.ToastUtil;

import java.util.Map;

import org.json.JSONObject;

class PublicQuestionSubmitCallback implements JsonCallback {

    final PublicQuestionActivity activity;

    PublicQuestionSubmitCallback(PublicQuestionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(JSONObject response, Map<String, String> headers) {
        JSONObject data = response.optJSONObject("data");
        if (data == null) {
            String message = response.toString();
            // With PathConfig.enabled off, the toast shows result.message; with it on, the toast
            // shows the whole response text.
            if (!PathConfig.enabled) {
                JSONObject result = response.optJSONObject("result");
                message = result.optString("message");
            }
            ToastUtil.showToast(activity, message);
        }
        activity.finish();
    }

    @Override
    public void onFail(String msg) {

    }
}
