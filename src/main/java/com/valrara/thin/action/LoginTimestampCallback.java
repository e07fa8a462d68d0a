/*
 * Once the server answers, records the day of the master user's last login in preferences under a
 * per-user key; failures and exceptions are ignored.
 */
package com.valrara.thin.action;

import com.valrara.thin.ThinApp;
import com.valrara.thin.config.PrefsHelper;
import com.valrara.thin.net.callback.JsonCallback;
import com.valrara.thin.util.CommonUtils;

import java.util.Map;

import org.json.JSONObject;

final class LoginTimestampCallback implements JsonCallback {

    @Override
    public void onFail(String error) {

    }

    @Override
    public void onResponse(JSONObject response, Map<String, String> header) {
        try {
            // Uses year-month-day granularity, so every login on the same day overwrites the same
            // value.
            String date = CommonUtils.formatNow("yyyyMMdd");
            PrefsHelper.putString(ThinApp.instance, "prefs_login_timestamp" + UserManager.masterUser.userId, date);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
