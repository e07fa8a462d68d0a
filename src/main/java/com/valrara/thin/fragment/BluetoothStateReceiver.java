/*
 * Tracks Bluetooth adapter on/off broadcasts for a MainFragment, and only while a user is logged
 * in. STATE_ON sets the owner's bluetoothReady flag and starts a BluetoothStateRefreshThread that
 * holds this receiver. STATE_OFF turns off auto-connect and clears the flag. It then stops
 * scanning, stores a preference, or does both, depending on the static ThinApp connect mode, and
 * resets the balance view. Every other state is ignored.
 */
package com.valrara.thin.fragment;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.valrara.thin.ThinApp;
import com.valrara.thin.action.BleScanner;
import com.valrara.thin.config.PrefsHelper;
import com.valrara.thin.util.CommonUtils;
import com.fenvatia.blesdk.external.ClientBleFactory;

class BluetoothStateReceiver extends BroadcastReceiver {

    final MainFragment owner;

    BluetoothStateReceiver(MainFragment f) {
        owner = f;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // While logged out, a broadcast changes nothing, not even bluetoothReady.
        if (!CommonUtils.isLoggedIn()) {
            return;
        }

        // When the extra is absent, -1 matches no case, so nothing happens; the same goes for the
        // turning-on and turning-off states.
        int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
        switch (state) {
            case BluetoothAdapter.STATE_ON:
                owner.bluetoothReady = true;
                new BluetoothStateRefreshThread(this).start();
                break;
            case BluetoothAdapter.STATE_OFF:
                // Bluetooth turned off: stop auto connecting and scanning, reset the display
                ClientBleFactory.getInstance().setAutoConn(false);
                owner.bluetoothReady = false;
                // Scanning stops for mode 2, or for mode 1 above API 18; for example, mode 1 on
                // API 18 keeps scanning.
                if (ThinApp.CONNECT_MODE_BLE == 2 || (ThinApp.CONNECT_MODE_BLE == 1 && Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2)) {
                    BleScanner.getInstance().stopScan();
                    ThinApp.CONNECT_MODE_NONE = 1;
                }
                if (ThinApp.CONNECT_MODE_BLE == 2 || ThinApp.CONNECT_MODE_BLE == 0) {
                    PrefsHelper.setBluetoothState(owner.activity,1);
                }
                // When balanceView is null only the display reset is skipped, and the flag and
                // scan changes above still apply.
                if(owner.balanceView != null) {
                    owner.balanceView.setState("未打开蓝牙");
                    owner.balanceView.setBalanceAnim(1);
                }
                break;
        }
    }
}
