/*
 * When the send result arrives, marks the message captured at construction as SENT or FAILED. It
 * then passes that same message to ChatFragment.updateAdapterMessage so the adapter reflects the
 * new status.
 */
package com.valrara.thin.fragment;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;

class MessageSendCallback extends RongIMClient.SendMessageCallback {

	final Message message;
	final ChatFragment chat;

	MessageSendCallback(ChatFragment chat, Message message) {
		this.chat = chat;
		this.message = message;
	}

	@Override
	public void onError(Integer messageId, RongIMClient.ErrorCode e) {
		message.setSentStatus(Message.SentStatus.FAILED);
		chat.updateAdapterMessage(message);
	}

	@Override
	public void onSuccess(Integer messageId) {
		message.setSentStatus(Message.SentStatus.SENT);
		chat.updateAdapterMessage(message);
	}

}
