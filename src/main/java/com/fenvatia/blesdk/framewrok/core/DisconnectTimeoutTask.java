/*
 * Posted by AbstractClientBle when a connect starts; when it fires, it asks the factory to
 * disconnect with the timeout type.
 */
package com.fenvatia.blesdk.framewrok.core;

import com.fenvatia.blesdk.bluetooh.bean.DissConnectType;

class DisconnectTimeoutTask implements Runnable {
	
	final AbstractClientBle owner;

	DisconnectTimeoutTask(AbstractClientBle abstractClientBle) {
		this.owner = abstractClientBle;
	}
	
	@Override
	public void run() {
		BleFactory.getInstance().disconnect(DissConnectType.DISSTYPE_TIMEOUT);
	}

}
