/*
 * Handles the response to posting a reply for TopicDetailFragment3. When the response has a data
 * object, one reply row is stored in the ReplyIds table; otherwise a message is shown and the data
 * reloads. Failures are ignored.
 */
package com.valrara.thin.fragment;

import android.content.ContentValues;

import com.valrara.thin.config.PathConfig;
import com.valrara.thin.net.callback.JsonCallback;
import com.valrara.thin.provider.ThinContract;
import com.valrara.thin.util.ToastUtil;

import java.util.Map;

import org.json.JSONObject;

class ReplyListCallback implements JsonCallback {

	final TopicDetailFragment3 fragment;
	
	ReplyListCallback(TopicDetailFragment3 fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onResponse(JSONObject json, Map<String, String> params) {
		// The list scrolls to its last item before the response is examined, on both branches.
		fragment.listView.setSelection(fragment.listView.getCount() - 1);
		JSONObject jsonObject = json.optJSONObject("data");
		if (jsonObject != null) {
			ContentValues[] values = new ContentValues[1];
			String quoteName = params.get("quote_name");
			// The quoted name comes from the request's quote_name parameter.
			values[0] = fragment.buildReplyValues(jsonObject, quoteName);
			// Fragment types 17, 18 and 43 store list_type 5; any other type stores 6.
			values[0].put("list_type"
					, fragment.fragmentType == 17
						|| fragment.fragmentType == 18
						|| fragment.fragmentType == 43 ? 5 : 6);
			values[0].put("category_type", fragment.tagId);
			fragment.activity.getContentResolver().bulkInsert(ThinContract.ReplyIds.contentUri, values);
		} else {
			String msg = json.toString();
			// When PathConfig.enabled is false and a result object is present, the toast shows
			// result.message; otherwise it shows the raw JSON. The data is reloaded either way.
			if (!PathConfig.enabled && json.optJSONObject("result") != null) {
				msg = json.optJSONObject("result").optString("message");
			}
			ToastUtil.show(fragment.activity, msg);
			fragment.loadData(true, false);
		}
	}

	@Override
	public void onFail(String reason) {
	}

}
