/*
 * Handles the server's reply to a feedback submission, reaching the feedback fragment through the
 * upload callback's owner. On success it reloads the list, clears the input and forgets the image
 * URL and local path. On failure it only shows a retry toast.
 */
package com.valrara.thin.fragment;

import com.valrara.thin.net.callback.JsonCallback;
import com.valrara.thin.util.ToastUtil;

import java.util.Map;

import org.json.JSONObject;

class FeedbackSubmitCallback implements JsonCallback {
	final FeedbackUploadCallback owner;

	FeedbackSubmitCallback(FeedbackUploadCallback feedbackUploadCallback) {
		this.owner = feedbackUploadCallback;
	}

	@Override
	public void onResponse(JSONObject json, Map<String, String> headers) {
		owner.owner.loadData(true, false);
		owner.owner.clearInput();
		owner.owner.uploadedImageUrl = null;
		owner.owner.localImagePath = null;
		ToastUtil.showToast(owner.owner.activity, "感谢您的意见，我们会尽快回复哦！");
	}

	@Override
	public void onFail(String error) {
		ToastUtil.showToast(owner.owner.activity, "意见发送失败了，重新发一次吧");
	}
}
