/*
 * Enumerates the BLE stack kinds, including one for unsupported devices.
 */
package com.fenvatia.blesdk.external;

/**
 * 手机ble实现类型
 */
public enum BLESDK {
	ANDROID, SAMSUNG, BROADCOM, NOT_SUPPORTED
}
