/*
 * Handles the server reply to withdrawing an up or down vote, clearing TopicActions.requesting
 * either way. On success it shows a toast, lowers the count that matches the previous vote in
 * org_state and resets liked to "0" in the topic row.
 */
package com.valrara.thin.action;

import android.content.ContentValues;
import android.text.TextUtils;

import com.valrara.thin.ThinApp;
import com.valrara.thin.net.callback.JsonCallback;
import com.valrara.thin.provider.ThinContract;
import com.valrara.thin.util.CommonUtils;
import com.valrara.thin.util.ToastUtil;

import java.util.Map;

import org.json.JSONObject;

/**
 * 取消顶踩
 */
final class CancelVoteCallback implements JsonCallback {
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
		String dislikeCount = headers.get("dis_num");
		String oldLikeState = headers.get("org_state");
		if (ThinApp.instance != null) {
			ContentValues values = new ContentValues(1);
			// org_state -1 lowers debased_size and 1 lowers praise_size; any other value changes
			// only liked. E.g. org_state 1 with n of 8 stores praise_size 7.
			if (TextUtils.equals(oldLikeState, "-1")) {
				values.put("debased_size", Integer.valueOf(CommonUtils.toInt(dislikeCount) - 1));
			} else if (TextUtils.equals(oldLikeState, "1")) {
				values.put("praise_size", Integer.valueOf(CommonUtils.toInt(praiseCount) - 1));
			}
			values.put("liked", "0");
			ThinApp.instance.getContentResolver().update(ThinContract.Topic.contentUri, values, "topic_id=?", new String[] { orgId });
		}
	}
}
