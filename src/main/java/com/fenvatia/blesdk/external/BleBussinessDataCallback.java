/*
 * Receives each business response produced by the BLE layer.
 */
package com.fenvatia.blesdk.external;

/**
 * 蓝牙业务数据回调
 */
public interface BleBussinessDataCallback {
	void onResponse(BleResponse response);
}
