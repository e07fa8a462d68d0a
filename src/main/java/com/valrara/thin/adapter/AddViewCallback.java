/*
 * Handles the reply to a topic view-count request by bumping the local topic row. The body of the
 * reply is ignored, and onFail does nothing.
 */
package com.valrara.thin.adapter;

import android.content.ContentValues;

import com.valrara.thin.ThinApp;
import com.valrara.thin.net.callback.JsonCallback;
import com.valrara.thin.provider.ThinContract;
import com.valrara.thin.util.CommonUtils;

import java.util.Map;

import org.json.JSONObject;

class AddViewCallback implements JsonCallback {

	final BaseItemAdapter adapter;

	AddViewCallback(BaseItemAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onResponse(JSONObject result, Map<String, String> params) {
		// The count comes from the params that were sent, not from the reply. For example,
		// view_size "41" writes "42" to the row with that topic_id, stored as a string.
		int viewSize = CommonUtils.toInt(params.get("view_size")) + 1;
		String topicId = params.get("topic_id");
			
		ContentValues cv = new ContentValues(1);
		cv.put("view_size", String.valueOf(viewSize));
		ThinApp.instance.getContentResolver().update(ThinContract.Topic.contentUri, cv, "topic_id=?",
				new String[] { topicId });
	}

	@Override
	public void onFail(String message) {
	}

}
