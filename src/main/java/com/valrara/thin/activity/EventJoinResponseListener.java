/*
 * Prefills the event join form from a JSON reply. It copies "phone" and "name" from "data" into
 * the activity's fields and puts each into its view.
 */
package com.valrara.thin.activity;

import android.text.TextUtils;

import com.valrara.thin.net.callback.JsonCallback;

import java.util.Map;

import org.json.JSONObject;

class EventJoinResponseListener
        implements JsonCallback {
    final EventJoinActivity activity;

    EventJoinResponseListener(EventJoinActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(JSONObject result, Map<String, String> requestParams) {
        if (result == null)
            return;
        JSONObject data = result.optJSONObject("data");
        if (data == null)
            return;
        // Both fields are overwritten even when the reply lacks them, since optString then returns
        // an empty string.
        this.activity.phone = data.optString("phone");
        this.activity.name = data.optString("name");
        // A view is filled only when the value is non-empty and the view exists; a null result or
        // data object changes nothing.
        if ((!TextUtils.isEmpty(this.activity.phone)) && (this.activity.phoneView != null))
            this.activity.phoneView.setText(this.activity.phone);
        if ((!TextUtils.isEmpty(this.activity.name)) && (this.activity.nameInput != null))
            this.activity.nameInput.setText(this.activity.name);
    }

    @Override
    public void onFail(String error) {
    }
}
