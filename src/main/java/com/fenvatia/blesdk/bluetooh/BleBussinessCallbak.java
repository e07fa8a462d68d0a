/*
 * Callback that receives the action and whether its writes succeeded.
 */
package com.fenvatia.blesdk.bluetooh;

/**
 * 指令发送结果回调
 */
public interface BleBussinessCallbak {
	void onResult(int action, boolean success);
}
