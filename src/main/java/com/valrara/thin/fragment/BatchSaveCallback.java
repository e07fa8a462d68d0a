package com.valrara.thin.fragment;

import com.valrara.thin.util.CommonUtils;

import io.rong.imlib.RongIMClient;

import java.util.ArrayList;

class BatchSaveCallback extends RongIMClient.ResultCallback<Boolean> {

	final ChatFragment chat;

	BatchSaveCallback(ChatFragment chat) {
		this.chat = chat;
	}

	@Override
	public void onError(RongIMClient.ErrorCode errorCode) {
		// On error, edit mode ends without adding anything.
		chat.adapter.setEditMode(false);
		chat.refreshMessages();
	}

	@Override
	public void onSuccess(Boolean arg0) {
		// When the result is true, each selected message leaves the list, then edit mode ends.
		// When it is false, nothing changes and edit mode stays on.
		if (arg0) {
			ArrayList<String> msgList = chat.adapter.getCheckedIds();
			for (int index = 0; index < msgList.size(); index++) {
				chat.adapter.removeMessage(CommonUtils.toIntId(msgList.get(index)));
			}
			chat.adapter.setEditMode(false);
			chat.refreshMessages();
		}
	}

}
