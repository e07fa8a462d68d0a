/*
 * Reads the lottery settings from a server reply. It shows the fragment's lottery button when the
 * result code is 0 and the current time has not passed jdEndTime. It always saves the interaction
 * rules text to preferences.
 */
package com.valrara.thin.fragment;

import android.view.View;

import com.valrara.thin.config.PrefsHelper;
import com.valrara.thin.net.callback.JsonCallback;

import java.util.Date;
import java.util.Map;

import org.json.JSONObject;

class LotteryRulesCallback implements JsonCallback {
	final MainFragment outer;

	LotteryRulesCallback(MainFragment mainFragment) {
		this.outer = mainFragment;
	}

	@Override
	public void onResponse(JSONObject json, Map<String, String> headers) {
		// The response must carry both "result" and "data" objects; if either is absent, the
		// response is ignored.
		JSONObject result = json.optJSONObject("result");
		JSONObject data = json.optJSONObject("data");
		if (result == null || data == null) {
			return;
		}
		int status = result.optInt("code");
		// A missing jdEndTime reads as 0, which any current time exceeds, so the button stays
		// hidden.
		long jdEndTime = data.optLong("jdEndTime");
		long currentTime = new Date().getTime();
		if(status == 0 && currentTime <= jdEndTime) {
			// 显示抽奖按钮
			outer.lotteryView.setVisibility(View.VISIBLE);
		}
		// 规则
		String rules = data.optString("interactionRules");
		// Saved whatever the code or end time is; a missing rules field is stored as an empty
		// string.
		PrefsHelper.saveString(outer.activity, "sp_lottery_rules", rules);
	}

	@Override
	public void onFail(String error) {}
}
