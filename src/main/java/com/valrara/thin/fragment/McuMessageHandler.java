/*
 * Dispatches messages by the bundle's "index": 1 and 4 pass the bundle to
 * MainFragment.handleBodyFatBundle, 3 logs the "result" string, and 2 reads "adc" without using
 * it.
 */
package com.valrara.thin.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.valrara.thin.util.Logger;

class McuMessageHandler extends Handler {
    final MainFragment host;

    McuMessageHandler(MainFragment host) {
        this.host = host;
    }

    @Override
    public void handleMessage(Message msg) {
        Bundle data = msg.getData();
        // A bundle without "index" yields 0, which matches no case, so the message is dropped.
        int index = data.getInt("index");
        switch (index) {
            case 1:
                this.host.handleBodyFatBundle(data);
                break;
            case 2:
                data.getDouble("adc");
                break;
            case 3:
                String result = data.getString("result");
                Logger.log("CSY-MCU-RESULT", result);
                break;
            case 4:
                this.host.handleBodyFatBundle(data);
        }

    }
}
