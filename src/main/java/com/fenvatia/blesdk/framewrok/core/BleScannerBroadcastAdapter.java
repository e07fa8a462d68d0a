/*
 * Callback contract through which scanner code delivers a scan state code with each BLE scan
 * result.
 */
package com.fenvatia.blesdk.framewrok.core;

import com.fenvatia.blesdk.bluetooh.bean.BleScanResult;

public  interface BleScannerBroadcastAdapter {
	public void scanResult(int scanState,BleScanResult result);
}
