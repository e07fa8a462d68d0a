/*
 * Handles the reply to a customer-confirmation send from LogPreferenceActivity. Success means a
 * result object with code 0: a toast is shown and the activity's preference file is wiped with a
 * synchronous commit. Any other reply, and any failure, does nothing.
 */
package com.valrara.thin.activity;

import com.valrara.thin.config.PrefsHelper;
import com.valrara.thin.net.callback.JsonCallback;
import com.valrara.thin.util.ToastUtil;

import java.util.Map;

import org.json.JSONObject;

class SendConfirmCallback implements JsonCallback {
    final LogPreferenceActivity activity;
    final boolean finishOnSuccess;

    SendConfirmCallback(LogPreferenceActivity activity, boolean finishOnSuccess) {
        this.activity = activity;
        this.finishOnSuccess = finishOnSuccess;
    }

    @Override
    public void onResponse(JSONObject response, Map<String, String> headers) {
        JSONObject result = response.optJSONObject("result");
        if (result != null && result.optInt("code") == 0) {
            ToastUtil.showSuccessToast(activity, "发送顾客确认成功");
            PrefsHelper.getPreferences(activity, activity.prefsName).edit().clear().commit();
            // With finishOnSuccess the screen closes. Otherwise the answer map is rebuilt and the
            // question preferences are reloaded after the wipe, so the form starts over on the
            // same screen.
            if (finishOnSuccess) {
                activity.finish();
            } else {
                activity.buildAnswerMap();
                activity.loadQuestionPreferences();
            }
        }
    }

    @Override
    public void onFail(String error) {
    }
}
