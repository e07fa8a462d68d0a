/*
 * Handles the reply to posting feedback. On failure it shows a toast asking the user to try again;
 * on success it reloads the list, clears the input and both picture fields, and thanks the user.
 */
package com.valrara.thin.fragment;

import com.valrara.thin.net.callback.JsonCallback;
import com.valrara.thin.util.ToastUtil;

import java.util.Map;

import org.json.JSONObject;

class FeedbackSubmitCallback2 implements JsonCallback {

	final FeedbackFragment fragment;

	FeedbackSubmitCallback2(FeedbackFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onFail(String error) {
		ToastUtil.show(fragment.activity, "意见发送失败了，重新发一次吧");
	}

	@Override
	public void onResponse(JSONObject response, Map<String, String> params) {
		fragment.loadData(true, false);
		fragment.clearInput();
		fragment.localImagePath = null;
		fragment.uploadedImageUrl = null;
		ToastUtil.show(fragment.activity, "感谢您的意见，我们会尽快回复哦！");
	}
}
