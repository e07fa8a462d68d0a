package com.valrara.thin.fragment;

import android.text.TextUtils;

import com.valrara.thin.net.callback.JsonCallback;
import com.valrara.thin.util.ToastUtil;

import java.util.Map;

import org.json.JSONObject;

/**
 * Reply of product/create_report: code "0" thanks the user and closes the report screen with result 1
 * (published), anything else shows the server's message.
 */
class ReportCallback implements JsonCallback {
	final TestReportFragment fragment;

	ReportCallback(TestReportFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onResponse(JSONObject response, Map<String, String> params) {
		JSONObject result = response.optJSONObject("result");
		if (result != null && TextUtils.equals(result.optString("code"), "0")) {
			ToastUtil.showToast(fragment.activity, "提交成功");
			fragment.activity.setResult(1);
			fragment.activity.finish();
		} else if (result != null) {
			ToastUtil.showToast(fragment.activity, result.optString("message"));
		}
	}

	@Override
	public void onFail(String message) {
		ToastUtil.showToast(fragment.activity, message);
	}
}
