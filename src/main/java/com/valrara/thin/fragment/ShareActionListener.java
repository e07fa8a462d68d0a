/*
 * Reacts to the outcome of a share. onComplete reports the share to the server with the topic id,
 * the count given at construction and, when logged in, the user token. onError and onCancel only
 * show a toast with the application context.
 */
package com.valrara.thin.fragment;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.valrara.thin.ThinApp;
import com.valrara.thin.action.UserManager;
import com.valrara.thin.net.RequestHelper;
import com.valrara.thin.util.CommonUtils;
import com.valrara.thin.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

class ShareActionListener implements PlatformActionListener {
		final ShareDetailFragment owner;
		final String topicId;
		/**
		 * Sent unchanged as the "n" parameter.
		 */
		final int shareCount;
		
		ShareActionListener(ShareDetailFragment owner, String topicId, int shareCount) {
			this.owner = owner;
			this.topicId = topicId;
			this.shareCount = shareCount;
		}
		
		@Override
		public void onError(Platform plt, int action, Throwable throwable) {
			ToastUtil.show(ThinApp.instance, "失败");
		}
		
		@Override
		public void onComplete(Platform plt, int action, HashMap<String, Object> data) {
			Map<String, String> params = new HashMap<>();
			// The token is added only for a logged-in user; anonymous shares are still reported.
			if (CommonUtils.isLoggedIn()) {
				params.put("token", UserManager.getToken());
			}
			params.put("topic_id", topicId);
			params.put("n", String.valueOf(shareCount));
			// The reply goes to ShareDetailFragment's static shareCallback, which every listener
			// uses.
			RequestHelper.requestJson(owner.activity, "https://api.example/thin/api/v1/topic/add_share_count.json", params, ShareDetailFragment.shareCallback, false);
		}
		
		@Override
		public void onCancel(Platform plt, int action) {
			// The toast reads "Cancelled"; the one in onError reads "Failed".
			ToastUtil.show(ThinApp.instance, "取消");
		}
	}
