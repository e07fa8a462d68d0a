/*
 * Reacts to a successful share-count request with a done toast. It then sets share_count on the
 * local topic row matching topic_id to the request's n value plus one. onFail does nothing.
 */
package com.valrara.thin.adapter;

import android.content.ContentValues;

import com.valrara.thin.ThinApp;
import com.valrara.thin.net.callback.JsonCallback;
import com.valrara.thin.provider.ThinContract;
import com.valrara.thin.util.CommonUtils;
import com.valrara.thin.util.ToastUtil;

import java.util.Map;

import org.json.JSONObject;

public final class ShareCountCallback implements JsonCallback {

	@Override
	public void onResponse(JSONObject result, Map<String, String> params) {
		ToastUtil.showToast(ThinApp.instance, "完成");
		String shareId = params.get("topic_id");
		String number = params.get("n");
		// For example, n "12" becomes 13. The row update runs only while the application instance
		// is set.
		if (ThinApp.instance != null) {
			ContentValues values = new ContentValues(1);
			values.put("share_count", CommonUtils.toInt(number) + 1);
			ThinApp.instance.getContentResolver().update(ThinContract.Topic.contentUri, values, "topic_id=?",
					new String[] { shareId });
		}
		
	}

	@Override
	public void onFail(String message) {
		
	}

}
