/*
 * Reacts to the outcome of a share dialog's platform action. Cancel and error only show a toast. A
 * completed share reports it with a topic_id and n request, and TopicListAdapter.emptyCallback
 * then raises the local share count.
 */
package com.valrara.thin.adapter;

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

	final TopicListAdapter adapter;
	final String topicId;
	/**
	 * The share count from when the dialog opened. It is sent as n, and the callback stores n plus
	 * one.
	 */
	final int shareCount;
	
	ShareActionListener(TopicListAdapter adapter, String topicId, int shareCount) {
		this.adapter = adapter;
		this.topicId = topicId;
		this.shareCount = shareCount;
	}
	
	@Override
	public void onCancel(Platform platform, int arg1) {
		ToastUtil.showToast(ThinApp.instance, "取消");
	}

	@Override
	public void onComplete(Platform platform, int arg1, HashMap<String, Object> arg2) {
		Map<String, String> params = new HashMap<String, String>();
		// A token is added only for a logged-in user, so guests report shares without one.
		if (CommonUtils.isLoggedIn()) {
			params.put("token", UserManager.getToken());
		}
		params.put("topic_id", topicId);
		params.put("n", String.valueOf(shareCount));
		RequestHelper.requestJson(adapter.context, "https://api.example/thin/api/v1/topic/add_share_count.json", params,
				TopicListAdapter.emptyCallback, false);
	}

	@Override
	public void onError(Platform platform, int arg1, Throwable arg2) {
		ToastUtil.showToast(ThinApp.instance, "失败");
	}

}
