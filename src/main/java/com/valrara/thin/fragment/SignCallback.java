/*
 * Handles the reply to a sign request. A non-empty data message is shown as a toast, the current
 * time is saved under a key ending in the user id, and the account coin total is reloaded.
 */
package com.valrara.thin.fragment;

import android.text.TextUtils;

import com.valrara.thin.action.UserManager;
import com.valrara.thin.config.PrefsHelper;
import com.valrara.thin.net.callback.JsonCallback;
import com.valrara.thin.util.ToastUtil;

import java.util.Map;

import org.json.JSONObject;

class SignCallback implements JsonCallback {
	final MainFragment outer;

	SignCallback(MainFragment mainFragment) {
		this.outer = mainFragment;
	}

	@Override
	public void onResponse(JSONObject json, Map<String, String> headers) {
		String msg = json.optString("data");
		// An empty or missing data string means nothing is shown, saved or reloaded.
		if(!TextUtils.isEmpty(msg)) {
			ToastUtil.showToast(outer.activity, msg);
			PrefsHelper.saveLong(outer.activity, "prefs_user_sign_time" + UserManager.getUserId(), System.currentTimeMillis());
			outer.loadAccountCoin();
		}
	}

	@Override
	public void onFail(String error) {

	}
}
