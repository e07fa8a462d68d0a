/*
 * Handles the staff-id reply for ItemSpeDetailActivity. A non-empty "data" string is saved under
 * the preference key pref_staff_id and copied into the activity's staffId. Empty data and failures
 * leave both unchanged.
 */
package com.valrara.thin.activity;

import android.text.TextUtils;

import com.valrara.thin.config.PrefsHelper;
import com.valrara.thin.net.callback.JsonCallback;

import java.util.Map;

import org.json.JSONObject;

class StaffIdCallback implements JsonCallback {
    final ItemSpeDetailActivity activity;

    StaffIdCallback(ItemSpeDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(JSONObject joResult, Map<String, String> params) {
        // optString returns an empty string when "data" is missing, so the check below skips that
        // case.
        String data = joResult.optString("data");
        if (!TextUtils.isEmpty(data)) {
            PrefsHelper.putString(activity, "pref_staff_id", data);
            activity.staffId = data;
        }
    }

    @Override
    public void onFail(String error) {}
}
