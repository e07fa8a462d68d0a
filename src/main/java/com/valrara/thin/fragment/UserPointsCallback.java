package com.valrara.thin.fragment;

import android.text.TextUtils;
import android.util.Log;

import com.valrara.thin.config.PrefsHelper;
import com.valrara.thin.net.callback.JsonCallback;

import java.util.Map;

import org.json.JSONObject;

/**
 * Copies "points" from the response into the cached preference and the points view (the shop's, or the Me tab's line).
 */
class UserPointsCallback implements JsonCallback {
	
	final LoaderListFragment fragment;

	UserPointsCallback(LoaderListFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onFail(String errorMsg) {
	
	}
	
	@Override
	public void onResponse(JSONObject results, Map<String, String> params) {
		try {
			JSONObject data = results.optJSONObject("data");
			String score = data.optString("points");
			// An empty score is not cached but is still written to the view. Any exception is
			// logged.
			if (!TextUtils.isEmpty(score)) {
				PrefsHelper.putString(fragment.activity, "prefs_user_point", score);
			}
			if (fragment instanceof MyFragment && ((MyFragment) fragment).pointView != null) {
				((MyFragment) fragment).pointView.setText("您共有" + score + "积分！");
			} else if (fragment instanceof PointShopFragment && ((PointShopFragment) fragment).pointsView != null) {
				((PointShopFragment) fragment).pointsView.setText(score);
			}
		} catch (Exception e) {
			Log.e("UserPointsCallback", "Failed to update points", e);
		}
	}
}
