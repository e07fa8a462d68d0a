/*
 * JSON callback for the password-reset fragment: a successful response reports result 0 to the
 * fragment's listener, if one is set.
 */
package com.valrara.thin.fragment;

import com.valrara.thin.net.callback.JsonCallback;

import java.util.Map;

import org.json.JSONObject;

class ListRefreshCallback implements JsonCallback {

    final ForgetPasswordFragment host;

    ListRefreshCallback(ForgetPasswordFragment host) {
        this.host = host;
    }

    @Override
    public void onResponse(JSONObject jsonObj, Map<String, String> params) {
        if (host.listener != null) {
            // Passes the fragment's own stored params, not the params argument of this method.
            host.listener.onResult(0, host.params);
        }
    }

    @Override
    public void onFail(String error) {

    }
}
