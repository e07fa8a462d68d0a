/*
 * Contract for a BLE client: adapter control, scanning, connection, and GATT service and
 * characteristic access. The request* methods queue work, and the matching plain methods run when
 * the queue reaches that request.
 */
package com.fenvatia.blesdk.framewrok.core;

import android.bluetooth.BluetoothAdapter;

import java.util.ArrayList;
import java.util.UUID;

/**
 * ble客户端接口：request*只把请求放入队列，其余方法在队列执行到该请求时调用
 */
public interface IBle {

	boolean initialize();

	boolean adapterEnabled();

	boolean enableAdapter();

	BluetoothAdapter getBluetoothAdapter();

	String getBTAdapterMacAddr();

	boolean startScan();

	void stopScan();

	/**
	 * Called when the queue reaches a connect request; requestConnect only enqueues it.
	 */
	boolean connect(String mac);

	void disconnect(String mac);

	boolean discoverServices(String mac);

	GattServiceWrapper getService(String mac, UUID uuid);

	ArrayList<GattServiceWrapper> getServices(String mac);

	boolean characteristicNotification(String mac, GattCharacteristicWrapper ch);

	boolean readCharacteristic(String mac, GattCharacteristicWrapper ch);

	boolean writeCharacteristic(String mac, GattCharacteristicWrapper ch);

	boolean requestConnect(String mac);

	boolean requestCharacteristicNotification(String mac, GattCharacteristicWrapper ch);

	boolean requestIndication(String mac, GattCharacteristicWrapper ch);

	boolean requestStopNotification(String mac, GattCharacteristicWrapper ch);

	boolean requestReadCharacteristic(String mac, GattCharacteristicWrapper ch);

	/**
	 * AbstractBleManager passes the characteristic UUID string as from. The overload below takes
	 * an additional writeType.
	 */
	boolean requestWriteCharacteristic(String mac, GattCharacteristicWrapper ch, String from);

	boolean requestWriteCharacteristic(String mac, GattCharacteristicWrapper ch, String from, int writeType);

	boolean isAvailable();
}
