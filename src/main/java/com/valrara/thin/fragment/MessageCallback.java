/*
 * Adds each message of a fetched batch to the chat fragment's adapter, then posts message 12 to
 * the fragment's handler 200 ms later. Errors are only logged.
 */
package com.valrara.thin.fragment;

import android.util.Log;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;

import java.util.List;

class MessageCallback extends RongIMClient.ResultCallback<List<Message>> {
	
	final ChatFragment fragment;
	
	MessageCallback(ChatFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onError(RongIMClient.ErrorCode errorCode) {
		Log.e("TAG-------------------", errorCode.toString());
	}
	
	@Override
	public void onSuccess(List<Message> info) {
		if(info != null) {
			for(Message message : info)fragment.adapter.addMessage(true, message);
			fragment.handler.sendEmptyMessageDelayed(12, 200);
		}
	}
}
