/*
 * Scans for BLE devices, keeps matching results sorted with RecordComparator, and starts a
 * connection when a bound user exists. init must run first: it stores the client, creates the list
 * and handlers, and registers for responses. startScan clears the list, posts a timeout for
 * scanDurationMs and starts the client scan. Each scanResult passes through filterDevice, which
 * records matches; connectBle then posts a ConnectRunnable. It posts at most once until a response
 * or clearScannedDevices resets connectRunCount. When the timeout fires, ScanRestartRunnable stops
 * the scan and restarts it if nothing was found.
 */
package com.fenvatia.blesdk.framewrok.core;

import android.os.Handler;

import com.fenvatia.blesdk.bluetooh.ByteUtils;
import com.fenvatia.blesdk.bluetooh.RecordComparator;
import com.fenvatia.blesdk.bluetooh.bean.BleScanResult;
import com.fenvatia.blesdk.common.BlePreference;
import com.fenvatia.blesdk.external.BleBussinessDataCallback;
import com.fenvatia.blesdk.external.BleResponse;
import com.fenvatia.blesdk.log.Log;

import java.util.ArrayList;
import java.util.Collections;

/**
 * ble scan device
 *
 */
public class BleScanner implements BleBussinessDataCallback,
		BleScannerBroadcastAdapter {

	private boolean scanning = false;

	/**
	 * Scan window: the timeout fires 9000 ms after postScanTimeout.
	 */
	private int scanDurationMs = 9000;

	private Handler handler = new Handler();

	/**
	 * Gate for connectBle and connectAssignedBle: they post only while it is 0 and then raise it
	 * to 1. onResponse and clearScannedDevices set it back to 0.
	 */
	private int connectRunCount = 0; // start Connect BLE counter

	
	/**
	 * Null until init. addOrUpdateDevice fills it; findDeviceByAddress and ScanRestartRunnable
	 * read it.
	 */
	ArrayList<BleScanResult> scannedDevices = null;

	// 扫描结束Runnable
	private Runnable scanTimeoutRunnable = new ScanRestartRunnable(
			BleScanner.this);

	private void postScanTimeout() {
		// Removing first leaves a single pending timeout, so a restart moves the deadline instead
		// of adding a second one.
		handler.removeCallbacks(scanTimeoutRunnable);
		handler.postDelayed(scanTimeoutRunnable, scanDurationMs);
	}

	AbstractClientBle clientBle ;
	private Handler mainHandler;
	private ConnectRunnable connectFirstRunnable;
	private ConnectRunnable connectByAddressRunnable;

	public synchronized boolean stopScan() {
		if (clientBle == null) {
			return false;
		} else if (!scanning) {
			return false;
		} else {
			scanning = false;
			if (scannedDevices != null && scannedDevices.size() == 0) {
				Log.debug("BleScanner", "blescanner is nodevices.....");
			}
			// Cancels the pending timeout so ScanRestartRunnable does not run after this stop.
			handler.removeCallbacks(scanTimeoutRunnable);
			clientBle.stopScan();
			Log.debug("BleScanner", "stopScanDevices.....");
			return true;
		}
	}

	public boolean clearScannedDevices() {
		connectRunCount = 0;
		boolean bool = false;

		if (scannedDevices != null) {
			scannedDevices.clear();
			bool = true;
		}
		return bool;
	}

	public void unregisterListeners() {
		BleFactory.getInstance().removeCallback(this);
		clearScannedDevices();
	}

	@Override
	public void onResponse(BleResponse response) {

		if (response == null) {
			return;
		}
		if ((response.getCode() == BleResponse.BleResponseCode.NOSUPPORT)
				|| (response.getCode() == BleResponse.BleResponseCode.CONNECTED)
				|| (response.getCode() == BleResponse.BleResponseCode.BLEGATTSUCCESS)
				|| (response.getCode() == BleResponse.BleResponseCode.DISCONNECT)
				|| (response.getCode() == BleResponse.BleResponseCode.BLEOFF)
				|| (response.getCode() == BleResponse.BleResponseCode.FAIL)) {

			// Any of these outcomes ends the current connect attempt, so the next matching scan
			// result can start a new one.
			connectRunCount = 0;
		}

	}

	@Override
	public synchronized void scanResult(int rssi, BleScanResult bleResult) {
		if (filterDevice(bleResult)) {

			Log.debug(
					"BleScanner",
					"found device >> " + bleResult.getBleName() + "  RSSI "
							+ bleResult.getBleRssi() + " address:"
							+ bleResult.getBleAddr());
			BleFactory.getInstance().dispatchResponse(6, bleResult);

			Log.debug("BleScanner", "start connect runnum：" + connectRunCount
					+ " Connstate:" + clientBle.getConnState());

			// Connects only when a bound user exists. Otherwise the result is still recorded and
			// dispatched, but no connection starts.
			if (BlePreference.getInstance(BleFactory.getContext())
					.hasBindBleUser()) {
				Log.debug("BleScanner", "start connect hasBind bleuser");
				connectBle(bleResult);

			} else {

				Log.debug("BleScanner",
						"bleuser no bind,can't start blescanner.....");
			}

		}

	}

	public void init(AbstractClientBle ble) {
		this.clientBle=ble;
		scannedDevices = new ArrayList<BleScanResult>();
		mainHandler = new Handler();
		connectFirstRunnable = new ConnectRunnable(false);
		connectByAddressRunnable = new ConnectRunnable(true);
		BleFactory.getInstance().addCallback(this);
	}

	public synchronized boolean startScan() {
		Log.debug("BleScanner", "ClientConfig.startScanDevices:"
				+ (clientBle != null) + ":" + scanning + "");
		if (clientBle != null && !scanning) {
			scanning = true;
			// Resets the device list and the connect gate before a new pass.
			clearScannedDevices();
			// Stops any scan the client may still run before starting the new one.
			clientBle.stopScan();
			postScanTimeout();
			Log.debug("BleScanner", "startScanDevices.....");
			clientBle.startScan();
			BleFactory.getInstance().dispatchResponse(13, null);
			return true;
		} else {
			return false;
		}
	}

	public synchronized boolean canScan() {

		if (clientBle == null) {
			return false;
		} else if (scanning) {
			Log.debug("BleScanner", "bleScanner is running !");
			return false;
		} else if (clientBle != null
				&& clientBle.getConnState() != AbstractClientBle.ConnState.CONN
				&& clientBle.getConnState() != AbstractClientBle.ConnState.CONNFAIL) {
			// Scanning is allowed only in the CONN or CONNFAIL state; any other state refuses.
			Log.debug("BleScanner",
					"bleClient Connstate no Default!"
							+ clientBle.getConnState().toString());
			return false;
		} else {
			// If the adapter is off, asks the client to enable it and returns whether it is
			// enabled right afterward.
			if (!clientBle.adapterEnabled()) {
				// 不可以则尝试启动蓝牙
				if (clientBle.enableAdapter()) {
					return clientBle.adapterEnabled();
				} else {
					return false;
				}
			} else {
				return true;
			}
		}
	}

	public boolean filterDevice(BleScanResult bleResult) {
		if (bleResult == null) {
			return false;
		}
		if (null != bleResult.getBleName() && bleResult.getBleName().length() > 0
				&& bleResult.getBleName().contains("FENVATIA-SIGNAL") ) {

			addOrUpdateDevice(bleResult);
			return true;
		}
		// Nameless results are matched on the hex text of the scan record. Characters 10–13 must
		// equal one of the listed codes, and for one code characters 18–21 are checked as well.
		if (null == bleResult.getBleName() && bleResult.getScanRecord() != null) {
			String Scanstr = ByteUtils.toHexString(bleResult
					.getScanRecord());
			// These length checks keep the substrings in range: more than 14 characters for 10–13,
			// and more than 22 for 18–21.
			if (Scanstr.length() > 14) {
				if(Scanstr.substring(10, 14).equals("0F13")){
					addOrUpdateDevice(bleResult);
					return true;
				}else if(Scanstr.substring(10, 14).equals("18D6")){
					
					addOrUpdateDevice(bleResult);
					return true;
				}else if(Scanstr.substring(10, 14).equals("1013") && Scanstr.length() >22){
					
					if(Scanstr.substring(18, 22).equals("0258")){
						addOrUpdateDevice(bleResult);
						return true;
					}else if(Scanstr.substring(18, 22).equals("0158")){
						addOrUpdateDevice(bleResult);
						return true;
					}
				}
			}
		} 
		return false;
	}

	public BleScanResult findDeviceByAddress(String address) {

		if (scannedDevices == null || scannedDevices.size() == 0) {
			return null;
		}
		int i;
		BleScanResult bleResult = null;
		synchronized (scannedDevices) {
			if (address != null) {
				for (i = 0; i < scannedDevices.size(); i++) {
					bleResult = scannedDevices.get(i);
					if (address.equals(bleResult.getBleAddr())) {
						return bleResult;
					}
				}
			}

			// Fallback when no address matches or address is null: with several entries the list
			// is sorted in place and its first element returned; a single entry is returned as is.
			if (scannedDevices.size() > 1) {
				Collections.sort(scannedDevices, new RecordComparator());
				return scannedDevices.get(0);
			} else if (scannedDevices.size() == 1) {
				bleResult = scannedDevices.get(0);
				return bleResult;
			}
			return null;
		}
	}

	public void connectAssignedBle(String address) {
		Log.debug("BleScanner", "startConnassignBle runnum:" + connectRunCount
				+ " state:" + clientBle.getConnState());

		// Same gate as connectBle, but it always posts at once, with the address stored in the
		// by-address runnable.
		if (connectRunCount == 0
				&& (clientBle.getConnState() == AbstractClientBle.ConnState.CONN || clientBle
						.getConnState() == AbstractClientBle.ConnState.CONNFAIL)) {
			connectRunCount++;
			connectByAddressRunnable.setTargetAddress(address);
			mainHandler.post(connectByAddressRunnable);
		}
	}

	public void addOrUpdateDevice(BleScanResult bleResult) {
		int i;
		if (this.scannedDevices == null || bleResult == null) {
			return;
		}

		if (scannedDevices.size() > 0) {
			// Drops every entry with the same address; i-- re-checks the shifted index so adjacent
			// duplicates are all removed.
			for (i = 0; i < scannedDevices.size(); i++) {
				if (scannedDevices.get(i).getBleAddr()
						.equals(bleResult.getBleAddr())) {
					scannedDevices.remove(i);
					i--;
				}
			}

			// With a non-empty list, a zero-RSSI result removes the old entry and adds nothing.
			// Into an empty list it is added regardless.
			if (bleResult.getBleRssi() == 0) {
				return;
			}

			scannedDevices.add(bleResult);
			Collections.sort(scannedDevices, new RecordComparator());
		} else {
			scannedDevices.add(bleResult);
		}

	}

	public synchronized void connectBle(BleScanResult bleResult) {

		if (connectRunCount == 0
				&& (clientBle.getConnState() == AbstractClientBle.ConnState.CONN || clientBle
						.getConnState() == AbstractClientBle.ConnState.CONNFAIL)) {
			connectRunCount++;

			Log.debug("BleScanner", "start connect ble......");

			// A strong signal (e.g. −60, above −75) connects at once. A weaker one (e.g. −80)
			// replaces any earlier delayed post with one 2000 ms later.
			if (bleResult.getBleRssi() > -75) {
				mainHandler.post(connectFirstRunnable);
			} else {
				mainHandler.removeCallbacks(connectFirstRunnable);
				mainHandler
						.postDelayed(connectFirstRunnable, 2000L);
			}
		}
	}

	/**
	 * Two instances exist: one picks the best scanned device, the other first looks up
	 * targetAddress. run passes the chosen address to clientBle.connect along with a
	 * ConnectDeviceRunnable.
	 */
	public class ConnectRunnable implements Runnable {

		// enclosing scanner, used by ConnectDeviceRunnable
		final BleScanner outer = BleScanner.this;

		private String targetAddress;

		private boolean byAddress;

		public void setTargetAddress(String targetAddress) {
			this.targetAddress = targetAddress;
		}

		ConnectRunnable(boolean byAddress) {
			this.byAddress = byAddress;
		}

		@Override
		public void run() {
			if (clientBle != null) {
				// An unset or unmatched target address falls back to the best-ranked device, as
				// findDeviceByAddress does.
				BleScanResult bleResult = byAddress ? findDeviceByAddress(targetAddress)
						: findDeviceByAddress(null);
				if (bleResult == null) {
					return;
				}
				String address = bleResult.getBleAddr();

				Log.debug("BleScanner",
						"ble blebroadcast ConnectRunnable address: " + address
								+ clientBle.getConnState().name());

				clientBle.connect(address, new ConnectDeviceRunnable(
						this, bleResult));
			}
		}
	}
}
