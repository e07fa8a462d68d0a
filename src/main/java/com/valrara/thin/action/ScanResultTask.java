/*
 * Runs when a scan is to end: while the scanner is still scanning, it stops the scan and sorts the
 * collected devices into two name groups. Names starting with icomon or swan, ignoring case, form
 * one group, and the strongest of these sets the scanner's deviceName to its address. Names
 * starting with fenvatia form the other group. One listener callback is then chosen from the
 * groups found, ThinApp.CONNECT_MODE_BLE and ThinApp.bluetoothState.
 */
package com.valrara.thin.action;

import android.util.Log;

import com.valrara.thin.ThinApp;
import com.valrara.thin.bodyfat.ScannedDevice;
import com.valrara.thin.util.Logger;

import java.util.Iterator;

class ScanResultTask implements Runnable {
    final BleScanner scanner;

    ScanResultTask(BleScanner scanner) {
        super();
        this.scanner = scanner;
    }

    @Override
    public void run() {
        // Does nothing once scanning is false, so a repeated run neither stops the scan again nor
        // notifies the listener twice.
        if(this.scanner.scanning) {
            this.scanner.stopScan();
            // Starting far below normal RSSI readings lets the first matching device replace this
            // value.
            int bestRssi = -1000;
            boolean icomonFound = false;
            boolean fenvatiaFound = false;
            Iterator iterator = this.scanner.devices.iterator();
            while(iterator.hasNext()) {
                ScannedDevice scanned = (ScannedDevice) iterator.next();
                if(scanned.name.toLowerCase().startsWith("icomon") || (scanned.name.toLowerCase().startsWith("swan"))) {
                    int rssi = scanned.rssi;
                    // remember the address of the strongest matching scale
                    if(rssi > bestRssi) {
                        // The strict comparison keeps the earlier device on ties; e.g. readings
                        // -70, -55, -55 leave the address of the first -55 device.
                        this.scanner.deviceName = scanned.device.getAddress();
                        bestRssi = rssi;
                        icomonFound = true;
                    }

                    Logger.log("csy-device", "address=" + scanned.device.getAddress() + ";" + "rssi=" + scanned.rssi);
                }
                else if(scanned.name.toLowerCase().startsWith("fenvatia")) {
                    fenvatiaFound = true;
                }
            }

            try {
                if(this.scanner.listener == null) {
                    return;
                }

                // Mode 1 reports onScanFailed if an icomon or swan device was seen and
                // onDeviceChanged otherwise, ignoring fenvatia devices; modes other than 0, 1 and
                // 2 report nothing.
                if(ThinApp.CONNECT_MODE_BLE != 2 && ThinApp.CONNECT_MODE_BLE != 0) {
                    if(ThinApp.CONNECT_MODE_BLE == 1) {
                        if(icomonFound) {
                            this.scanner.listener.onScanFailed();
                        }
                        else {
                            this.scanner.listener.onDeviceChanged();
                        }
                    }

                    return;
                }

                // In modes 0 and 2, a bluetoothState of 4 suppresses every callback.
                if(ThinApp.bluetoothState == 4) {
                    return;
                }

                // Both groups found calls onDeviceFound, only icomon or swan calls onScanFailed,
                // only fenvatia calls onScanStopped, and neither calls onDeviceChanged.
                if(icomonFound && fenvatiaFound) {
                    this.scanner.listener.onDeviceFound();
                }
                else if(icomonFound) {
                    this.scanner.listener.onScanFailed();
                }
                else if(fenvatiaFound) {
                    this.scanner.listener.onScanStopped();
                }
                else {
                    this.scanner.listener.onDeviceChanged();
                }

                return;
            }
            catch(Exception e) {
                // Exceptions thrown by listener callbacks are logged and not passed on to whoever
                // runs this task.
                Log.e("csy-exception", e.toString());
            }
        }
    }
}
