/*
 * Disconnect reasons, each carrying a numeric code from 1 to 4 through getVal.
 */
package com.fenvatia.blesdk.bluetooh.bean;

/**
 * 断开连接的原因
 */
public enum DissConnectType {
	DISSTYPE_LOGOUT(1), DISSTYPE_SERVICEDESTORY(2), DISSTYPE_TIMEOUT(3), DISSTYPE_BACKGROUND(4);

	private final int val;

	DissConnectType(int val) {
		this.val = val;
	}

	public int getVal() {
		return val;
	}
}
