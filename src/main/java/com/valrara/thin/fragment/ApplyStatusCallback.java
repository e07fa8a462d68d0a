package com.valrara.thin.fragment;

import android.content.Intent;
import android.text.TextUtils;

import com.valrara.thin.activity.MyApplyActivity;
import com.valrara.thin.net.callback.JsonCallback;

import java.util.Map;

import org.json.JSONObject;

/**
 * Reply of product/query_state for ProductTrialFragment's apply button: the last application still
 * under review (0) or still owing its report (2) is shown, otherwise the apply form opens.
 */
class ApplyStatusCallback implements JsonCallback {
	final ProductTrialFragment owner;

	ApplyStatusCallback(ProductTrialFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onResponse(JSONObject response, Map<String, String> params) {
		JSONObject data = response.optJSONObject("data");
		JSONObject result = response.optJSONObject("result");
		if (result == null || !TextUtils.equals(result.optString("code"), "0") || data == null) {
			return;
		}
		int status = data.optInt("status", -1);
		if (status == 0) {
			owner.showPendingDialog();
		} else if (status == 2) {
			owner.showFillReportDialog(data.optString("id"), status, data.optString("product_id"));
		} else {
			owner.startActivityForResult(new Intent(owner.activity, MyApplyActivity.class).putExtra("id", owner.productId), 100);
		}
	}

	@Override
	public void onFail(String message) {
	}
}
