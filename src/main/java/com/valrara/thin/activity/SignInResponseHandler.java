/*
 * After a sign-in request returns, this asks the activity to reload the task status; failures do
 * nothing.
 */
package com.valrara.thin.activity;

import com.valrara.thin.net.callback.JsonCallback;

import java.util.Map;

import org.json.JSONObject;

class SignInResponseHandler implements JsonCallback {
    final SignInActivity activity;

    SignInResponseHandler(final SignInActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(final JSONObject response, final Map<String, String> requestParams) {
        // The reply body is ignored, and a fresh status query fetches the result.
        this.activity.loadTaskStatus();
    }

    @Override
    public void onFail(final String errorMsg) {
    }
}
