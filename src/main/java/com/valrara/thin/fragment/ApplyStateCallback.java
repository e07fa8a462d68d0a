/*
 * Applies the apply-state reply to its ApplyProcessFragment. On result code "0", and only while
 * the fragment's views are bound, it copies status and id into the fragment and redraws the steps.
 * It then fills the report URL, title, share URL and first image.
 */
package com.valrara.thin.fragment;

import android.text.TextUtils;

import com.valrara.thin.net.callback.JsonCallback;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ApplyStateCallback implements JsonCallback {
	final ApplyProcessFragment owner;

	ApplyStateCallback(ApplyProcessFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onResponse(JSONObject response, Map<String, String> params) {
		JSONObject result = response.optJSONObject("result");
		String code = result != null ? result.optString("code") : "";
		if(TextUtils.equals(code, "0") && this.owner.stepText2 != null) {
			JSONObject data = response.optJSONObject("data");
			if(data != null) {
				this.owner.state = data.optInt("status");
				this.owner.applyId = data.optString("id");
			}
			// Runs before the report is parsed, so the steps update even when the report part is
			// missing or malformed; with no data object, the previous state is drawn again.
			this.owner.refreshState();
			if(data != null && data.length() > 0) {
				try {
					// getJSONObject throws when there is no report, and the catch below turns this
					// into a no-op that keeps the earlier report fields.
					JSONObject report = data.getJSONObject("report");
					if(report != null && report.length() > 0) {
						this.owner.reportUrl = report.optString("url");
						this.owner.reportTitle = report.optString("title");
						// A report url of "…/r/5" gives the share URL "…/r/5?share_state=1".
						this.owner.shareUrl = this.owner.reportUrl + "?share_state=1";
						// content_image holds JSON encoded as a string, and each entry of its
						// images array is again a JSON string, so both are parsed a second time;
						// only the first image's url is kept.
						String contentImage = report.optString("content_image");
						if(!TextUtils.isEmpty(contentImage)) {
							JSONObject imageObject = new JSONObject(contentImage);
							JSONArray images = imageObject.optJSONArray("images");
							if(images.length() > 0) {
								JSONObject firstImage = new JSONObject(images.getString(0));
								this.owner.reportImage = firstImage.optString("url");
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

	}

	@Override
	public void onFail(String message) {
	}
}
