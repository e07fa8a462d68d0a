/*
 * Handles the server reply to the answers sent by CompetitionApplyFragment. A non-null reply shows
 * a confirmation toast and closes the hosting activity. A null reply and a failed request both
 * leave the user on the form.
 */
package com.valrara.thin.fragment;

import com.valrara.thin.net.callback.JsonCallback;
import com.valrara.thin.util.ToastUtil;

import java.util.Map;

import org.json.JSONObject;

class ApplyResponseCallback implements JsonCallback {

	final CompetitionApplyFragment fragment;

	ApplyResponseCallback(CompetitionApplyFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onResponse(JSONObject json, Map<String, String> map) {
		if (json == null) {
			return;
		}

		ToastUtil.show(fragment.activity, "报名成功，请耐心等待审核！");
		fragment.getActivity().finish();
	}

	@Override
	public void onFail(String msg) {
	}
}
