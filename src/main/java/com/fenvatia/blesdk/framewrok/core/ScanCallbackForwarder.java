/*
 * Passes each LE scan result to the client's notifyDeviceFound with the device, RSSI, raw
 * advertisement bytes and a trailing 0.
 */
package com.fenvatia.blesdk.framewrok.core;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

class ScanCallbackForwarder implements BluetoothAdapter.LeScanCallback {
    final AndroidBleClient client;

    ScanCallbackForwarder(AndroidBleClient client) {
        this.client = client;
    }

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        client.notifyDeviceFound(device, rssi, scanRecord, 0);
    }
}
