/*
 * Sends a like or unlike request for a reply when its like icon is tapped, using the state, reply
 * id and count that ReplyListAdapter.bindItemView stores as tags on the icon; the response goes to
 * the owner's replyCallback.
 */
package com.valrara.thin.adapter;

import android.text.TextUtils;
import android.view.View;

import com.valrara.thin.R;
import com.valrara.thin.action.UserManager;
import com.valrara.thin.net.RequestHelper;
import com.valrara.thin.util.CommonUtils;

import java.util.HashMap;
import java.util.Map;

class LikeClickListener implements View.OnClickListener {

	LikeClickListener(ReplyListAdapter owner) {
		this.owner = owner;
	}

	final ReplyListAdapter owner;

	@Override
	public void onClick(View v) {
		int state = (Integer) v.getTag(R.id.like_state);
		String id = (String) v.getTag(R.id.reply_id);
		String likeNumber = (String) v.getTag(R.id.like_number);
		Map<String, String> map = new HashMap<String, String>();
		// Guests send no token.
		if (!TextUtils.isEmpty(UserManager.getToken())) {
			map.put("token", UserManager.getToken());
		}
		map.put("id", id);
		map.put("like_number", likeNumber);
		// The state sent is the toggle of the current one: 1 sends "0", anything else sends "1".
		if (state == 1) {
			map.put("state", "0");
		} else {
			map.put("state", "1");
		}

		// An unlike is sent only when the network is available; a like is sent without that check.
		if (state == 1) {
			if (CommonUtils.isNetworkAvailable()) {
				RequestHelper.requestJson(owner.activity, "https://api.example/thin/api/v1/topic/like_reply.json", map, owner.replyCallback, false);
			}
		} else {
			RequestHelper.requestJson(owner.activity, "https://api.example/thin/api/v1/topic/like_reply.json", map, owner.replyCallback, false);
		}
	}
}
