/*
 * Saves the staff id from the reply's data string under pref_staff_id without touching the splash
 * fragment's own fields; a missing or empty value and any failure leave the stored id unchanged.
 */
package com.valrara.thin.fragment;

import android.text.TextUtils;

import com.valrara.thin.config.PrefsHelper;
import com.valrara.thin.net.callback.JsonCallback;

import java.util.Map;

import org.json.JSONObject;

class StaffIdSaveCallback implements JsonCallback {
	final SplashFragment owner;

	StaffIdSaveCallback(SplashFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onResponse(JSONObject response, Map<String, String> params) {
		String staffId = response.optString("data");
		if(!TextUtils.isEmpty(staffId)) {
			PrefsHelper.putString(this.owner.activity, "pref_staff_id", staffId);
		}

	}

	@Override
	public void onFail(String message) {
	}
}
