/*
 * Handles Bluetooth bond-state broadcasts, acting only on those for the device behind the
 * manager's GATT connection. Once that device reaches the bonded state, it enables indication on
 * whichever write characteristic was discovered, unregisters itself so later bond changes are
 * ignored, and tells the listener via onDataReceived.
 */
package com.valrara.thin.bodyfat;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valrara.thin.util.Logger;

class BondStateReceiver extends BroadcastReceiver {
    final BodyFatScaleManager manager;

    BondStateReceiver(BodyFatScaleManager manager) {
        this.manager = manager;
    }

    @Override
    @TargetApi(18)
    public void onReceive(Context context, Intent intent) {
        BluetoothDevice localBluetoothDevice = (BluetoothDevice) intent
                .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        // -1 stands in when the extra is absent, so it never matches a real bond state.
        int bondState = intent.getIntExtra(
                BluetoothDevice.EXTRA_BOND_STATE, -1);
        int previousBondState = intent.getIntExtra(
                BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, -1);
        Logger.info("WBYManager", "Bond state changed for: "
                + localBluetoothDevice.getAddress() + " new state: "
                + bondState + " previous: " + previousBondState);
        // Bond broadcasts are system-wide, so the addresses are compared to drop changes for other
        // paired devices.
        if (!localBluetoothDevice.getAddress().equals(
                this.manager.gatt.getDevice().getAddress()))
            return;
        // 12 is BluetoothDevice.BOND_BONDED; the bonding and none states fall through with no
        // action.
        if (bondState == 12) {
            // The aicare characteristic wins when both are set; the jd path runs only if aicare
            // was not discovered.
            if (this.manager.aicareCharacteristic != null)
                manager.enableAicareIndication();
            else if (this.manager.jdWriteCharacteristic != null)
                manager.enableJdIndication();
            this.manager.context.unregisterReceiver(this);
            this.manager.listener.onDataReceived();
        }
    }
}
