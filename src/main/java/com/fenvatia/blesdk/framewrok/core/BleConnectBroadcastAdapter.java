/*
 * Listener that BleBroadcastReceiver calls with an integer event code and a rebuilt result.
 */
package com.fenvatia.blesdk.framewrok.core;

import com.fenvatia.blesdk.bluetooh.bean.BleScanResult;

public  interface BleConnectBroadcastAdapter {
	void notifyBleConnectResult(int resultCode, BleScanResult result);
	
}
