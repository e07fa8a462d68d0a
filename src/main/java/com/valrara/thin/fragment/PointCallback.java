/*
 * Stores the user's point value, taken from the reply's data field, in preferences.
 */
package com.valrara.thin.fragment;

import android.text.TextUtils;

import com.valrara.thin.config.PrefsHelper;
import com.valrara.thin.net.callback.JsonCallback;

import java.util.Map;

import org.json.JSONObject;

class PointCallback implements JsonCallback {
	final MainFragment outer;

	PointCallback(MainFragment mainFragment) {
		this.outer = mainFragment;
	}

	@Override
	public void onResponse(JSONObject json, Map<String, String> headers) {
		String point = json.optString("data");
		// optString returns an empty string when data is missing, so an absent value never
		// overwrites the saved one.
		if(!TextUtils.isEmpty(point)) {
			PrefsHelper.saveString(outer.activity, "prefs_user_point", point);
		}
	}

	@Override
	public void onFail(String error) {

	}
}
