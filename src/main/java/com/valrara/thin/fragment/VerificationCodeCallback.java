package com.valrara.thin.fragment;

import com.valrara.thin.net.callback.JsonCallback;

import java.util.Map;

import org.json.JSONObject;

class VerificationCodeCallback implements JsonCallback {
    final ForgetPasswordFragment owner;

    VerificationCodeCallback(ForgetPasswordFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onFail(String msg) {
        // Clearing the flag on both outcomes allows another code request.
        owner.sending = false;
    }

    @Override
    public void onResponse(JSONObject response, Map<String, String> header) {
        owner.getCodeButton.setEnabled(false);
        // The countdown's first tick runs one second after the code was sent.
        owner.handler.postDelayed(owner.timerTask, 1000L);
        owner.sending = false;
    }
}
