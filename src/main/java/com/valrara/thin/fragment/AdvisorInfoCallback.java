/*
 * Callback that, on any successful JSON response, makes its TopicDetailFragment request its data
 * again; a failure is ignored.
 */
package com.valrara.thin.fragment;

import com.valrara.thin.net.callback.JsonCallback;

import java.util.Map;

import org.json.JSONObject;

class AdvisorInfoCallback implements JsonCallback {
	final TopicDetailFragment owner;

	AdvisorInfoCallback(TopicDetailFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onResponse(JSONObject response, Map<String, String> params) {
		owner.requestData();
	}

	@Override
	public void onFail(String message) {

	}
}
