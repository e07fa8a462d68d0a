/*
 * Saves the staff id from the reply's data string under pref_staff_id and also keeps it in the
 * AdvisorFragment's pcStaffId. A missing or empty value changes neither, and failures are ignored.
 */
package com.valrara.thin.fragment;

import android.text.TextUtils;

import com.valrara.thin.config.PrefsHelper;
import com.valrara.thin.net.callback.JsonCallback;

import java.util.Map;

import org.json.JSONObject;

class StaffIdCallback implements JsonCallback {
	final AdvisorFragment owner;

	StaffIdCallback(AdvisorFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onResponse(JSONObject response, Map<String, String> params) {
		String staffId = response.optString("data");
		if(!TextUtils.isEmpty(staffId)) {
			PrefsHelper.putString(this.owner.activity, "pref_staff_id", staffId);
			this.owner.pcStaffId = staffId;
		}

	}

	@Override
	public void onFail(String message) {
	}
}
