/*
 * Describes one device found in a BLE scan: its name, address, signal strength and raw
 * advertisement bytes, plus a parsed result string. Instances sort by RSSI through compareTo, and
 * setResult classifies the result with ByteUtils.parseDeviceType to fill resultCode and resolved.
 */
package com.fenvatia.blesdk.bluetooh.bean;

import android.bluetooth.BluetoothDevice;

import com.fenvatia.blesdk.bluetooh.ByteUtils;

public class BleScanResult implements Comparable {
	private int sequence;

	private String bleName;
	private String bleAddr;
	private Integer bleRssi;
	private byte[] scanRecord;
	private boolean resolved;
	private BluetoothDevice device;

	public int getSequence() {
		return sequence;
	}

	public String getBleName() {
		return bleName;
	}

	public String getBleAddr() {
		return bleAddr;
	}

	@Override
	public int compareTo(Object another) {
		// Any argument that is not a BleScanResult throws ClassCastException.
		return compareRssi((BleScanResult) another);
	}

	public Integer getBleRssi() {
		return bleRssi;
	}

	public String getResult() {
		return result;
	}

	public int getResultCode() {
		return resultCode;
	}

	public byte[] getScanRecord() {
		return scanRecord;
	}

	@Override
	public String toString() {
		return "[bleName=" + this.bleName + " bleAddr=" + this.bleAddr
				+ " bleRssi=" + this.bleRssi
				+ " device=" + this.device
				+ " result=" + this.result
				+ " scanRecord="
				+ " ]";
	}

	public BleScanResult() {
	}

	public BleScanResult(String bleName, String bleAddr, Integer bleRssi,
						 byte[] bytes) {
		super();
		this.bleName = bleName;
		this.bleAddr = bleAddr;
		this.bleRssi = bleRssi;
		this.scanRecord = bytes;
	}

	public void setSequence(int sequence) {
		this.sequence = sequence;
	}

	private String result;
	private int resultCode;

	public void setResult(String result) {
		this.result = result;
		int type = ByteUtils.parseDeviceType(result);
		// Codes 1013 and 1014 also mark the result resolved, 1017 records only the code, and any
		// other value leaves resultCode and resolved as they were.
		switch (type) {
		case 1013:
			resultCode = type;
			resolved = true;
			break;
		case 1014:
			resultCode = type;
			resolved = true;
			break;
		case 1017:
			resultCode = type;
			break;
		}
	}

	/**
	 * Sorting is ascending: with this at -60 and another at -80, Integer.compareTo returns a
	 * positive value, so the weaker signal sorts first. A null RSSI on this object counts as
	 * equal.
	 */
	public int compareRssi(BleScanResult another) {
		int result = 0;
		if (this.getBleRssi() != null) {
			result = this.getBleRssi().compareTo(another.getBleRssi());
		}
		return result;
	}
}
