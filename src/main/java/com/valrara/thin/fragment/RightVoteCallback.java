/*
 * Applies a successful right-side vote to TopicDetailFragment3. It sets voteStatus to 0, shows a
 * toast, marks the right choice background and refreshes the counts with the negative count raised
 * by one. Failed requests are ignored.
 */
package com.valrara.thin.fragment;

import com.valrara.thin.R;
import com.valrara.thin.net.callback.JsonCallback;
import com.valrara.thin.util.CommonUtils;
import com.valrara.thin.util.ToastUtil;

import java.util.Map;

import org.json.JSONObject;

class RightVoteCallback implements JsonCallback {

	final TopicDetailFragment3 fragment;

	RightVoteCallback(TopicDetailFragment3 fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onResponse(JSONObject json, Map<String, String> map) {
		if (json == null)
			return;

		fragment.voteStatus = 0;
		ToastUtil.show(fragment.activity, "投票成功！");

		fragment.voteBgLayout.setBackgroundResource(R.drawable.icon_right_choose);

		// Both counts go through CommonUtils.toInt and the total is recomputed. For example,
		// positive 12 and negative 8 give updateVoteCounts(12, 9, 21).
		int negativeNum = CommonUtils.toInt(fragment.negativeNum) + 1;
		fragment.updateVoteCounts(CommonUtils.toInt(fragment.positiveNum), negativeNum, CommonUtils.toInt(fragment.positiveNum) + negativeNum);
	}

	@Override
	public void onFail(String msg) {
	}
}
