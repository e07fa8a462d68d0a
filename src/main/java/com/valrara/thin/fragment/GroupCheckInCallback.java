package com.valrara.thin.fragment;

import com.valrara.thin.net.callback.JsonCallback;
import com.valrara.thin.util.ToastUtil;

import java.util.Map;

import org.json.JSONObject;

/**
 * Any response, whatever its result code, plays the sign animation and shows the success toast.
 * Failures show nothing.
 */
class GroupCheckInCallback implements JsonCallback {
	final GroupDetailFragment owner;

	GroupCheckInCallback(GroupDetailFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onResponse(JSONObject response, Map<String, String> params) {
		this.owner.playSignAnimation();
		ToastUtil.showMessage(this.owner.activity, "打卡成功");
	}

	@Override
	public void onFail(String message) {
	}
}
