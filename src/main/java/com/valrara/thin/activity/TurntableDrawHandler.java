package com.valrara.thin.activity;

import android.os.Handler;
import android.os.Message;

/**
 * Message 1, sent 500 ms after the wheel stops, shows the prize dialog.
 */
class TurntableDrawHandler extends Handler {
    final TurntableDrawActivity activity;

    TurntableDrawHandler(TurntableDrawActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1) {
            activity.prizeDialog.show();
        }
    }
}
