/*
 * Timeout task posted by BleScanner. It stops the scan and, when the client is in CONN or CONNFAIL
 * with no devices recorded, starts another pass, which posts a fresh timeout.
 */
package com.fenvatia.blesdk.framewrok.core;

import com.fenvatia.blesdk.log.Log;

// 扫描结束、判断条件，若仍没有搜索到设备，重新扫描

class ScanRestartRunnable implements Runnable

{

	final BleScanner scanner;

	ScanRestartRunnable(BleScanner scanner)

	{

		this.scanner = scanner;

	}

	@Override
	public void run() {

		scanner.stopScan();

		if ((scanner.clientBle.getConnState() ==  AbstractClientBle.ConnState.CONN || scanner.clientBle
				.getConnState() == AbstractClientBle.ConnState.CONNFAIL)
				&& scanner.scannedDevices.size() == 0) {

			Log.debug("BleScanner", "scanDevicesRunnable restartScanDevices.....");

			scanner.startScan();

		}

	}

}
