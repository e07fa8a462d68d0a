/*
 * Applies list updates to a ChatFragment on this handler's thread, chosen by the message code: 10
 * redraws the adapter, 11 merges or adds the chat message carried in obj, 12 smooth-scrolls to the
 * last row and 13 jumps straight to it.
 */
package com.valrara.thin.fragment;

import android.os.Handler;
import android.os.Message;

class ChatHandler extends Handler {
    final ChatFragment chatFragment;

    ChatHandler(ChatFragment chatFragment) {
        this.chatFragment = chatFragment;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 10:
                if (this.chatFragment.adapter != null) this.chatFragment.adapter.notifyDataSetChanged();
                break;
            case 11:
                if (this.chatFragment.adapter != null) {
                    try {
                        io.rong.imlib.model.Message item = (io.rong.imlib.model.Message) msg.obj;
                        // When updateMessage reports true, the list is redrawn and the method
                        // returns without scrolling; otherwise the fragment adds the message and
                        // the list jumps to its end, even if the cast or update threw.
                        if (this.chatFragment.adapter.updateMessage(item)) {
                            this.chatFragment.adapter.notifyDataSetChanged();
                            return;
                        }
                        this.chatFragment.updateAdapterMessage(item);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    this.chatFragment.listView.setSelection(this.chatFragment.listView.getCount() - 1);
                }
                break;
            case 12:
                this.chatFragment.listView.smoothScrollToPosition(this.chatFragment.listView.getCount() - 1);
                break;
            case 13:
                this.chatFragment.listView.setSelection(this.chatFragment.listView.getCount() - 1);
                break;
            default:
                break;
        }
    }
}
