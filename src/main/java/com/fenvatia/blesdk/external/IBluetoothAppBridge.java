/*
 * Supplies the current user to the SDK and receives status messages.
 */
package com.fenvatia.blesdk.external;

/**
 * sdk与app之间的代理：当前用户及ble状态通知
 */
public interface IBluetoothAppBridge {
	BleUserBase getCurrentUser();

	void notifyMessage(int status, BleResponse response);
}
