/*
 * Reads the quick-registration response and passes the new user's id to
 * QuickRegisterActivity.transferArchive.
 */
package com.valrara.thin.activity;

import com.valrara.thin.net.callback.JsonCallback;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class RegisterResponseListener implements JsonCallback {

    final QuickRegisterActivity activity;

    RegisterResponseListener(QuickRegisterActivity activity){
        this.activity=activity;
    }

    @Override
    public void onResponse(JSONObject response, Map<String, String> headers) {
        try {
            JSONObject data = response.optJSONObject("data");
            // The user field holds JSON as a string, so it is read as text and parsed a second
            // time; a malformed string is only logged, and no transfer happens.
            String user = data.optString("user");
            JSONObject userObject = new JSONObject(user);
            String id = userObject.optString("id");
            activity.transferArchive(id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFail(String message) {

    }
}
