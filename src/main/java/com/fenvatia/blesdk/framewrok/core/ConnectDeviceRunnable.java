/*
 * Callback passed with a connect request. In the CONNING state it stops the scan, dispatches
 * response 12 with the device, and pauses 5 ms. In any other state it does nothing.
 */
package com.fenvatia.blesdk.framewrok.core;

import com.fenvatia.blesdk.bluetooh.bean.BleScanResult;

// 连接设备Runnable

class ConnectDeviceRunnable implements Runnable {

	final BleScanner.ConnectRunnable connectRunnable;

	final BleScanResult device;

	ConnectDeviceRunnable(BleScanner.ConnectRunnable connectRunnable, BleScanResult device) {

		this.connectRunnable = connectRunnable;

		this.device = device;

	}

	@Override
	public void run() {

		if (connectRunnable.outer.clientBle.getConnState() == AbstractClientBle.ConnState.CONNING) {

			connectRunnable.outer.stopScan();

			BleFactory.getInstance().dispatchResponse(12, device);
			
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

		}

	}

}
