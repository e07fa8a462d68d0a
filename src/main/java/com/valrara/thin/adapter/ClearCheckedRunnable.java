/*
 * Runnable that walks the given adapter's message list and sets each message's checked flag to
 * false, clearing every selection state.
 */
package com.valrara.thin.adapter;

import com.valrara.thin.model.MyMessage;

import java.util.Iterator;

/**
 * 清除状态信息
 */
class ClearCheckedRunnable implements Runnable {
	final ChatAdapter adapter;

	ClearCheckedRunnable(ChatAdapter chatAdapter) {
		this.adapter = chatAdapter;
	}

	@Override
	public void run() {
		Iterator<MyMessage> iterator = adapter.messages.iterator();
		while (iterator.hasNext()) {
			MyMessage localEntity = iterator.next();
			localEntity.checked = false;
		}
	}
}
