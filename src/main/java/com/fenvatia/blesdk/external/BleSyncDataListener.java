/*
 * Single-method listener for data delivered to the scale.
 */
package com.fenvatia.blesdk.external;

/**
 * 数据下发到秤之后的回调，参数为下发的数据(以";"分隔)
 */
public interface BleSyncDataListener {
	void onSyncResult(String data);
}
