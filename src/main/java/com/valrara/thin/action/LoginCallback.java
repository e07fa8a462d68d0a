/*
 * Relays the result of a login request to the UserManager listener, then on success stores the
 * returned user info and reloads the user state.
 */
package com.valrara.thin.action;

import com.valrara.thin.net.callback.JsonCallback;

import java.util.Map;

import org.json.JSONObject;

final class LoginCallback implements JsonCallback {

    @Override
    public void onFail(String error) {
        // Reading the static listener into a local means a concurrent reset cannot null it between
        // the check and the call.
        UserManager.Listener listener = UserManager.listener;
        if (listener != null) {
            listener.showMessage(error, true);
        }
    }

    @Override
    public void onResponse(JSONObject response, Map<String, String> header) {
        UserManager.Listener listener = UserManager.listener;
        if (listener != null) {
            listener.onData(response);
        }
        // Saving and reloading happen even when no listener is registered.
        UserManager.saveUserInfo(response);
        UserManager.reload(false);
    }
}
