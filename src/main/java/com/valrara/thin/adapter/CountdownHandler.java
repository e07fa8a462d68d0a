package com.valrara.thin.adapter;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

/**
 * Counts a playing voice message down once a second (what 0: obj the length view, arg1 the seconds
 * left, arg2 the full length); at the end the length is shown again and the row stops playing.
 */
class CountdownHandler extends Handler {

    final ChatAdapter adapter;

    CountdownHandler(ChatAdapter adapter) {
        super(Looper.getMainLooper());
        this.adapter = adapter;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what != 0) {
            return;
        }
        TextView textView = (TextView) msg.obj;
        int left = msg.arg1 - 1;
        if (left > 0) {
            textView.setText(String.valueOf(left));
            Message next = Message.obtain(this, 0, left, msg.arg2, textView);
            sendMessageDelayed(next, 1000);
        } else {
            textView.setText(String.valueOf(msg.arg2));
            adapter.playingPosition = -1;
            adapter.notifyDataSetChanged();
        }
    }
}
