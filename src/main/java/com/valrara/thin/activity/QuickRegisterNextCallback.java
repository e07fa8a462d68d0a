/*
 * Continues QuickRegisterActivity's registration by calling submitRegister once the preceding
 * request succeeds. On failure nothing happens here, so the user stays on the current step.
 */
package com.valrara.thin.activity;

import com.valrara.thin.net.callback.JsonCallback;

import java.util.Map;

import org.json.JSONObject;

class QuickRegisterNextCallback implements JsonCallback {

    final QuickRegisterActivity activity;

    QuickRegisterNextCallback(QuickRegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(final JSONObject result, final Map<String, String> responseHeaders) {
        activity.submitRegister();
    }

    @Override
    public void onFail(final String code) {

    }
}
