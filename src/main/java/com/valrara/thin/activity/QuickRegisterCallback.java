/*
 * Handles the reply to QuickRegisterActivity's code request. On success it disables the get-code
 * button and starts the countdown one second later; on either outcome it clears codeSent.
 */
package com.valrara.thin.activity;

import com.valrara.thin.net.callback.JsonCallback;

import java.util.Map;

import org.json.JSONObject;

class QuickRegisterCallback implements JsonCallback {

    final QuickRegisterActivity activity;

    QuickRegisterCallback(QuickRegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(final JSONObject result, final Map<String, String> responseHeaders) {
        activity.getCodeButton.setEnabled(false);
        activity.handler.postDelayed(activity.countdownRunnable, 1000L);
        // codeSent is cleared on both success and failure, while the button is disabled only on
        // success.
        activity.codeSent = false;
    }

    @Override
    public void onFail(final String code) {
        activity.codeSent = false;
    }
}
