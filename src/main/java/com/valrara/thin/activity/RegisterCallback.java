/*
 * On a successful registration response, saves the login result with the phone and password from
 * the request parameters and opens MainActivity with CLEAR_TOP. It then sets result code 200 and
 * finishes RegisterActivity; failures are ignored.
 */
package com.valrara.thin.activity;

import android.content.Intent;

import com.valrara.thin.action.UserManager;
import com.valrara.thin.net.callback.JsonCallback;

import java.util.Map;

import org.json.JSONObject;

class RegisterCallback implements JsonCallback {
    final RegisterActivity activity;

    RegisterCallback(RegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(JSONObject result, Map<String, String> params) {
        UserManager.saveLoginResult(result, params.get("phone"), params.get("password"));
        // setFlags replaces any flags already on the intent rather than adding to them.
        activity.startActivity(new Intent(activity, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        activity.setResult(200);
        activity.finish();
    }

    @Override
    public void onFail(String error) {}
}
