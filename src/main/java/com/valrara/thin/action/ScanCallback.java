/*
 * Handles each BLE scan hit by extracting a local name from the raw advertisement through the
 * scanner. The device is added with its RSSI only when that name is non-empty, so unnamed devices
 * never reach the scanner's collection.
 */
package com.valrara.thin.action;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;

import com.valrara.thin.bodyfat.ScannedDevice;

class ScanCallback implements BluetoothAdapter.LeScanCallback {
    final BleScanner scanner;

    ScanCallback(BleScanner scanner) {
        super();
        this.scanner = scanner;
    }

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        if(device != null) {
            String localName = this.scanner.parseLocalName(scanRecord);
            if(!TextUtils.isEmpty(localName)) {
                this.scanner.addDevice(new ScannedDevice(device, localName, rssi));
            }
        }
    }
}
