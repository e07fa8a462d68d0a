/*
 * Applies a successful left-side vote to TopicDetailFragment3. It sets voteStatus to 1, shows a
 * toast, marks the left choice background and refreshes the counts with the positive count raised
 * by one. Failed requests are ignored.
 */
package com.valrara.thin.fragment;

import com.valrara.thin.R;
import com.valrara.thin.net.callback.JsonCallback;
import com.valrara.thin.util.CommonUtils;
import com.valrara.thin.util.ToastUtil;

import java.util.Map;

import org.json.JSONObject;

class LeftVoteCallback implements JsonCallback {

	final TopicDetailFragment3 fragment;

	LeftVoteCallback(TopicDetailFragment3 fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onResponse(JSONObject json, Map<String, String> map) {
		if (json == null)
			return;

		fragment.voteStatus = 1;
		ToastUtil.show(fragment.activity, "投票成功！");

		fragment.voteBgLayout.setBackgroundResource(R.drawable.icon_left_choose);
		// Both counts go through CommonUtils.toInt and the total is recomputed. For example,
		// positive 12 and negative 8 give updateVoteCounts(13, 8, 21).
		int positiveNum = CommonUtils.toInt(fragment.positiveNum) + 1;
		fragment.updateVoteCounts(positiveNum, CommonUtils.toInt(fragment.negativeNum), positiveNum + CommonUtils.toInt(fragment.negativeNum));
	}

	@Override
	public void onFail(String msg) {
	}
}
