/*
 * Callback through which the request queue hands over the request it is currently processing.
 */
package com.fenvatia.blesdk.framewrok.core;

/**
 * 接收请求队列当前的请求
 */
public interface IBleRequestHandler {
	void setBleRequest(BleRequest request);
}
