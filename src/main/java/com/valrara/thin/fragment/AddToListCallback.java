package com.valrara.thin.fragment;

import com.valrara.thin.util.CommonUtils;

import io.rong.imlib.RongIMClient;

class AddToListCallback extends RongIMClient.ResultCallback<Boolean> {

	final ChatFragment chat;
	final String content;

	AddToListCallback(ChatFragment chat, String content) {
		this.chat = chat;
		this.content = content;

	}

	@Override
	public void onError(RongIMClient.ErrorCode errorCode) {
	}

	@Override
	public void onSuccess(Boolean arg0) {
		// The deleted message leaves the list only when the result is true, but the list refreshes
		// on any success. Errors change nothing.
		if (arg0) {
			chat.adapter.removeMessage(CommonUtils.toIntId(content));
		}
		chat.refreshMessages();
	}

}
