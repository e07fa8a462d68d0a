/*
 * Routes messages to LogPreferenceActivity: a message whose what is 0x01 refreshes its progress
 * bar, and every other message is ignored.
 */
package com.valrara.thin.activity;

import android.os.Handler;
import android.os.Message;

class RefreshHandler extends Handler {
    final LogPreferenceActivity activity;

    RefreshHandler(LogPreferenceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 0x01) {
            activity.updateProgressBar();
        }
    }
}
