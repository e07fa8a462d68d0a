package com.valrara.thin.fragment;

import android.text.TextUtils;

import com.valrara.thin.config.PrefsHelper;
import com.valrara.thin.net.callback.JsonCallback;

import java.util.Map;

import org.json.JSONObject;

/**
 * MyFragment's copy of PointsCallback3: caches "points" and shows it in the Me tab's points line.
 */
class PointsCallback2 implements JsonCallback {

	final MyFragment fragment;

	PointsCallback2(MyFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onFail(String errorMsg) {
	}

	@Override
	public void onResponse(JSONObject results, Map<String, String> params) {
		JSONObject data = results.optJSONObject("data");
		String score = data == null ? "" : data.optString("points");
		if (!TextUtils.isEmpty(score)) {
			PrefsHelper.putString2(fragment.activity, "prefs_user_point", score);
			if (fragment.pointView != null) {
				fragment.pointView.setText("您共有" + score + "积分！");
			}
		}
	}
}
