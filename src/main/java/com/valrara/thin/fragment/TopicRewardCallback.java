package com.valrara.thin.fragment;

import android.content.ContentValues;

import com.valrara.thin.ThinApp;
import com.valrara.thin.config.PrefsHelper;
import com.valrara.thin.net.callback.JsonCallback;
import com.valrara.thin.provider.ThinContract;
import com.valrara.thin.util.CommonUtils;
import com.valrara.thin.util.ToastUtil;

import java.util.Map;

import org.json.JSONObject;

/**
 * On a successful reward this deducts the coins, increments the topic's reward count and marks the
 * topic as rewarded.
 */
class TopicRewardCallback implements JsonCallback {
	
	final TopicDetailFragment3 fragment;

	TopicRewardCallback(TopicDetailFragment3 fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onResponse(JSONObject results, Map<String, String> params) {
		// All three values come from the request params, not from the response.
		String reward = params.get("view_size");
		String topicId = params.get("target_id");
		String coin = params.get("coin");
		// deduct the spent coins from the locally cached points
		String currentPoint = PrefsHelper.getString(fragment.activity, "prefs_user_point", "0");
		// For example, cached "120" and coin "20" store "100".
		PrefsHelper.putString(fragment.activity, "prefs_user_point",
				String.valueOf(CommonUtils.toInt(currentPoint) - CommonUtils.toInt(coin)));
		ToastUtil.show(fragment.activity, "打赏成功");
		ContentValues values = new ContentValues(1);
		// For example, reward "3" becomes "4".
		values.put("reward_num", String.valueOf(CommonUtils.toInt(reward) + 1));
		values.put("reward_state", "1");
		fragment.rewardChoice = -1;
		ThinApp.instance.getContentResolver()
				.update(ThinContract.Topic.contentUri, values, "topic_id=?", new String[]{topicId});
	}
	
	@Override
	public void onFail(String errorMsg) {
		// rewardChoice goes back to -1 on both success and failure.
		fragment.rewardChoice = -1;
	}
}
