/*
 * Receives the result of a feedback image upload and, on success, submits the typed text together
 * with the uploaded image URL. The URL is stored on the fragment and the extra layout is shown
 * before the text is checked. Empty text stops the submission with a toast. The request's content
 * parameter is a JSON string with text and an optional image, and FeedbackSubmitCallback handles
 * the reply.
 */
package com.valrara.thin.fragment;

import android.text.TextUtils;
import android.view.View;

import com.valrara.thin.action.UserManager;
import com.valrara.thin.net.RequestHelper;
import com.valrara.thin.net.callback.UploadCallback;
import com.valrara.thin.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class FeedbackUploadCallback implements UploadCallback {
	final FeedbackFragment owner;

	FeedbackUploadCallback(FeedbackFragment feedbackFragment) {
		this.owner = feedbackFragment;
	}

	@Override
	public void onFail(String error, String tag) {
		// The layout is hidden only while the fragment still has an activity, but the failure
		// toast is shown either way.
		if(owner.activity != null) {
			owner.extraLayout.setVisibility(View.GONE);
		}
		ToastUtil.showMessage(owner.activity, "上传失败：" + error);
	}

	@Override
	public void onSuccess(String url, String tag) {
		try {
			owner.uploadedImageUrl = url;
			owner.extraLayout.setVisibility(View.VISIBLE);
			// The text is trimmed, so input made only of spaces counts as empty and is not sent.
			String text = owner.inputBox.getText().toString().trim();
			if(TextUtils.isEmpty(text)) {
				ToastUtil.showToast(owner.activity, "内容为空，请写点什么吧");
				return;
			}
			Map<String, String> params = new HashMap<String, String>();
			params.put("token", UserManager.getToken());
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("text", text);
				if(!TextUtils.isEmpty(owner.uploadedImageUrl)) {
					jsonObject.put("image", owner.uploadedImageUrl);
				}
			} catch(JSONException e) {
				e.printStackTrace();
			}
			params.put("content", jsonObject.toString());

			RequestHelper.requestJson(owner.activity, "https://api.weightapp.example/thin/api/v1/feedback/create_feedback.json", params, new FeedbackSubmitCallback(FeedbackUploadCallback.this), true);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
}
