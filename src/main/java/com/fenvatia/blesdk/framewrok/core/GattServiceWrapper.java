/*
 * Wraps a GATT service from one of three BLE stacks behind one API. Each constructor records its
 * stack in sdkType and stores only that stack's service. getUuid and getCharacteristics branch on
 * sdkType to read the stored object. getCharacteristics also wraps each characteristic in a
 * GattCharacteristicWrapper built with that same stack's constructor.
 */
package com.fenvatia.blesdk.framewrok.core;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGattService;

import com.broadcom.bt.gatt.BluetoothGattCharacteristic;
import com.fenvatia.blesdk.external.BLESDK;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * BLE指令包装类
 */
@SuppressLint("NewApi")
public class GattServiceWrapper {

	/**
	 * The sdk type.
	 */
	private BLESDK sdkType;

	/**
	 * The android service.
	 */
	private BluetoothGattService androidService;

	/**
	 * The samsung service.
	 */
	private com.samsung.android.sdk.bt.gatt.BluetoothGattService samsungService;

	/**
	 * Only the field that matches sdkType is set; the other two service fields stay null.
	 */
	private com.broadcom.bt.gatt.BluetoothGattService broadcomService;

	/**
	 * The description.
	 */
	private String description;

	/**
	 * Instantiates a new gatt service wrapper.
	 * 
	 * @param service
	 *            the service
	 */
	public GattServiceWrapper(BluetoothGattService service) {
		this.sdkType = BLESDK.ANDROID;
		this.androidService = service;
		initDescription();
	}

	/**
	 * Instantiates a new gatt service wrapper.
	 * 
	 * @param service
	 *            the service
	 */
	public GattServiceWrapper(
			com.samsung.android.sdk.bt.gatt.BluetoothGattService service) {
		this.sdkType = BLESDK.SAMSUNG;
		this.samsungService = service;
		initDescription();
	}

	/**
	 * Instantiates a new gatt service wrapper.
	 * 
	 * @param service
	 *            the service
	 */
	public GattServiceWrapper(
			com.broadcom.bt.gatt.BluetoothGattService service) {
		this.sdkType = BLESDK.BROADCOM;
		this.broadcomService = service;
		initDescription();
	}

	/**
	 * Inits the description.
	 */
	private void initDescription() {
		description = "Unknown Service";

	}

	/**
	 * Gets the uuid.
	 * 
	 * @return the uuid
	 */
	public UUID getUuid() {

		if (this.sdkType == BLESDK.BROADCOM) {
			return broadcomService.getUuid();
		}

		else if (this.sdkType == BLESDK.SAMSUNG) {
			return samsungService.getUuid();
		} else if (this.sdkType == BLESDK.ANDROID) {
			return androidService.getUuid();
		}
		// Every constructor sets one of the three checked values, so objects built here do not
		// reach this return.
		return null;
	}

	/**
	 * Gets the characteristics.
	 * 
	 * @return the characteristics
	 */
	public List<GattCharacteristicWrapper> getCharacteristics() {
		// Built fresh on each call with new wrappers, so changing the list does not change the
		// service.
		List<GattCharacteristicWrapper> list = new ArrayList<GattCharacteristicWrapper>();
		if (this.sdkType == BLESDK.BROADCOM) {
			// The unqualified BluetoothGattCharacteristic here is the imported non-android type.
			// That is why the android branch below spells out the full android.bluetooth name.
			for (BluetoothGattCharacteristic currentCharacteristic : broadcomService
					.getCharacteristics()) {
				GattCharacteristicWrapper characteristicWrapper = new GattCharacteristicWrapper(
						currentCharacteristic);
				list.add(characteristicWrapper);
			}
		}

		else if (this.sdkType == BLESDK.SAMSUNG) {
			// The cast gives the list returned by this service its element type, so the for-each
			// loop can iterate it.
			for (com.samsung.android.sdk.bt.gatt.BluetoothGattCharacteristic currentCharacteristic : (List<com.samsung.android.sdk.bt.gatt.BluetoothGattCharacteristic>) samsungService
					.getCharacteristics()) {
				GattCharacteristicWrapper characteristicWrapper = new GattCharacteristicWrapper(
						currentCharacteristic);
				list.add(characteristicWrapper);
			}
		} else if (this.sdkType == BLESDK.ANDROID) {
			for (android.bluetooth.BluetoothGattCharacteristic currentCharacteristic : androidService
					.getCharacteristics()) {
				GattCharacteristicWrapper characteristicWrapper = new GattCharacteristicWrapper(
						currentCharacteristic);
				list.add(characteristicWrapper);
			}
		}
		// An sdkType matching no branch yields an empty list, not null.
		return list;
	}

}
