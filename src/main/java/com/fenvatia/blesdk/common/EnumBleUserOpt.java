/*
 * User frame operation codes, exposed as bytes 1 to 3 through getVal.
 */
package com.fenvatia.blesdk.common;

/**
 * 用户指令的操作类型(用户帧第4个字节)
 */
public enum EnumBleUserOpt {
	USER_ADD_OR_UPDATE((byte) 1), USER_ADD_OR_QUERY((byte) 2), USER_DELETE((byte) 3);

	private final byte val;

	EnumBleUserOpt(byte val) {
		this.val = val;
	}

	public byte getVal() {
		return val;
	}
}
