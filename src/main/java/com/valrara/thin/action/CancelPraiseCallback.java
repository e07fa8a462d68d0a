/*
 * Handles the server reply to withdrawing a praise. Either outcome clears TopicActions.requesting,
 * and success shows a toast and writes a lowered praise count and liked "0" to the topic row.
 */
package com.valrara.thin.action;

import android.content.ContentValues;

import com.valrara.thin.ThinApp;
import com.valrara.thin.net.callback.JsonCallback;
import com.valrara.thin.provider.ThinContract;
import com.valrara.thin.util.CommonUtils;
import com.valrara.thin.util.ToastUtil;

import java.util.Map;

import org.json.JSONObject;

/**
 * 取消点赞
 */
final class CancelPraiseCallback implements JsonCallback {
	@Override
	public void onFail(String errorMsg) {
		TopicActions.requesting = false;
	}
	
	@Override
	public void onResponse(JSONObject response, Map<String, String> headers) {
		TopicActions.requesting = false;
		ToastUtil.showMessage(ThinApp.instance, "取消成功");
		String orgId = headers.get("id");
		String praiseCount = headers.get("n");
		if (ThinApp.instance != null) {
			ContentValues values = new ContentValues(1);
			// CommonUtils.toInt turns header n into a number and one is taken off; e.g. n of 5 is
			// stored as 4.
			values.put("praise_size", Integer.valueOf(CommonUtils.toInt(praiseCount) - 1));
			values.put("liked", "0");
			ThinApp.instance.getContentResolver().update(ThinContract.Topic.contentUri, values, "topic_id=?", new String[] { orgId });
		}
	}
}
