/*
 * Relays image-send events from the Rong IM client to the owning ChatFragment. Progress is written
 * into the message's extra field, while attach, success and error set its sent status to SENDING,
 * SENT or FAILED. Every event then goes to saveAndNotify.
 */
package com.valrara.thin.fragment;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;

class SendImageCallback extends RongIMClient.SendImageMessageCallback {

    final ChatFragment owner;

    SendImageCallback(ChatFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onProgress(Message message, int progress) {
        // Progress is stored as its decimal string, so 42 becomes "42".
        message.setExtra(String.valueOf(progress));
        owner.saveAndNotify(message);
    }

    @Override
    public void onAttached(Message message) {
        message.setSentStatus(Message.SentStatus.SENDING);
        owner.saveAndNotify(message);
    }

    @Override
    public void onSuccess(Message message) {
        message.setSentStatus(Message.SentStatus.SENT);
        owner.saveAndNotify(message);
    }

    @Override
    public void onError(Message message, RongIMClient.ErrorCode errorCode) {
        message.setSentStatus(Message.SentStatus.FAILED);
        owner.saveAndNotify(message);
    }
}
