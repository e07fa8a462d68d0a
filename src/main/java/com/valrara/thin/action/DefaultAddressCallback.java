/*
 * Caches the master user's default contact (name, phone and address) from a JSON response into
 * preferences, together with the date on which it was stored.
 */
package com.valrara.thin.action;

import android.text.TextUtils;

import com.valrara.thin.ThinApp;
import com.valrara.thin.config.PrefsHelper;
import com.valrara.thin.net.callback.JsonCallback;
import com.valrara.thin.util.CommonUtils;

import java.util.Map;

import org.json.JSONObject;

final class DefaultAddressCallback implements JsonCallback {

    @Override
    public void onFail(String error) {
    }

    @Override
    public void onResponse(JSONObject response, Map<String, String> header) {
        // If the data object or the master user is missing, this try throws, the exception is
        // swallowed and nothing is saved.
        try {
            JSONObject data = response.optJSONObject("data");
            String name = data.optString("name");
            String phone = data.optString("phone");
            String address = data.optString("address");
            // All three fields must be non-empty, and a partial record is discarded, so the stored
            // name, phone and address always come from the same response.
            if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(phone) && !TextUtils.isEmpty(address)) {
                // An eight-digit year-month-day string, so the stored value changes at most once
                // per day.
                String date = CommonUtils.formatNow("yyyyMMdd");
                // Each key ends with the user id, so one device keeps a separate cache for each
                // account; the timestamp is written before the three fields.
                PrefsHelper.putString(ThinApp.instance, "prefs_default_address_timestamp" + UserManager.masterUser.userId, date);
                PrefsHelper.putString(ThinApp.instance, "prefs_default_name" + UserManager.masterUser.userId, name);
                PrefsHelper.putString(ThinApp.instance, "prefs_default_phone" + UserManager.masterUser.userId, phone);
                PrefsHelper.putString(ThinApp.instance, "prefs_default_address" + UserManager.masterUser.userId, address);
            }
        } catch (Exception e) {
        }
    }
}
