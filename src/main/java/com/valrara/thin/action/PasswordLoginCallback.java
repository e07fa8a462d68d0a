/*
 * Completes a password login. On success, it stores the password and the login result with the
 * entered name, then notifies the UserManager listener. On failure, it shows the error.
 */
package com.valrara.thin.action;

import com.valrara.thin.ThinApp;
import com.valrara.thin.config.PrefsHelper;
import com.valrara.thin.net.callback.JsonCallback;

import java.util.Map;

import org.json.JSONObject;

final class PasswordLoginCallback implements JsonCallback {

    /**
     * Captured when the request is made, so the success handler can persist the credentials that
     * produced the response.
     */
    final String pwd;
    final String nameText;

    PasswordLoginCallback(String pwd, String nameText) {
        this.pwd = pwd;
        this.nameText = nameText;
    }

    @Override
    public void onFail(String error) {
        UserManager.Listener listener = UserManager.listener;
        if (listener != null) {
            listener.showMessage(error, false);
        }
    }

    @Override
    public void onResponse(JSONObject response, Map<String, String> header) {
        PrefsHelper.putString(ThinApp.instance, "prefs_password", pwd);
        UserManager.saveLoginResult(response, nameText, pwd);
        UserManager.Listener listener = UserManager.listener;
        if (listener != null) {
            listener.onData(response);
        }
    }
}
