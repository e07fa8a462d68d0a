package com.valrara.thin.bodyfat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valrara.thin.util.Logger;

class StopServiceReceiver extends BroadcastReceiver {
    final WBYService service;

    StopServiceReceiver(WBYService external) {
        service = external;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // When connected, it only asks the binder to disconnect and keeps the service running.
        // Otherwise the service stops itself.
        if (service.isConnected()) {
            service.createBinder().disconnect();
        } else {
            service.stopSelf();
        }
        Logger.verbose("csy-stop-service", "3");
    }
}
