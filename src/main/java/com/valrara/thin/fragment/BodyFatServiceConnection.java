/*
 * Passes a bound scale service to MainFragment. On connect it stores the binder in two host
 * fields, lets the host react, and shows the connected state if BLE is already linked; on
 * disconnect it clears the BLE binder.
 */
package com.valrara.thin.fragment;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.valrara.thin.bodyfat.BleProfileService;
import com.valrara.thin.bodyfat.WBYService;

class BodyFatServiceConnection implements ServiceConnection {
    final MainFragment host;

    BodyFatServiceConnection(MainFragment host) {
        this.host = host;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        // The same binder is cast to two binder types, so the service must return one object of
        // both or a ClassCastException is thrown.
        this.host.bodyFatCallback = (WBYService.WBYBinder)binder;
        BleProfileService.LocalBinder bleBinder = (BleProfileService.LocalBinder)binder;
        this.host.bleServiceBinder = bleBinder;
        // Both host fields are set before this call, so the host can already use them.
        this.host.onServiceConnected(bleBinder);
        if (bleBinder.isConnected()) {
            this.host.showBleConnected();
        }

    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        this.host.bleServiceBinder = null;
        this.host.updateFooter();
    }
}
