/*
 * Base for a BLE client that turns GATT and scan events into in-app broadcasts and tracks one
 * connection attempt at a time. Subclasses call the protected notify methods from their Bluetooth
 * callbacks. Each builds an Intent with extras keyed by BleBroadcastReceiver's constants and sends
 * it through the stored Context. Events that complete a request also call processRequest, which
 * compares the event with the current BleRequest set through setBleRequest. connect moves
 * connState to CONNING and arms a 10-second timeout on the factory handler; the connected,
 * disconnected and request-failed paths cancel it, otherwise DisconnectTimeoutTask asks the
 * factory to disconnect.
 */
package com.fenvatia.blesdk.framewrok.core;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;

import com.fenvatia.blesdk.bluetooh.bean.BleScanResult;
import com.fenvatia.blesdk.log.Log;

import java.util.UUID;

public abstract class AbstractClientBle implements IBle, IBleRequestHandler {
	
	/**
	 * Connection states: connect refuses to start while in CONNING, and stopScan resets the state
	 * to CONN; any other change comes from callers through setConnState.
	 */
	public enum ConnState{
		CONN,//可连接
		CONNING,//连接中
		CONNED,//已连接
		CONNFAIL
	}
	
	public static final UUID CLIENT_CONFIG_DESCRIPTOR = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	/**
	 * { 包含发射广播的context }.
	 */
	private Context context;
	
	/**
	 * { 最后一次连接的蓝牙设备 }.
	 */
	public BluetoothDevice device;
	
	/**
	 * { 当前的蓝牙请求 }.
	 */
	private BleRequest request = null;
	
	/**
	 * Address from the most recent notification or indication event; only those two notify methods
	 * write it.
	 */
	private String lastAddress;
	
	/**
	 * Starts as CONN so the first connect call is allowed through.
	 */
	private ConnState connState = ConnState.CONN;//蓝牙连接状态
	
	/**
	 * Remembered device set by callers; connect disconnects it first when asked to connect to a
	 * different address.
	 */
	private BleScanResult currentDevice;
	
	private boolean connectStarted = false;
	
	/**
	 * Set by BleGattcharacteristicRunable to the characteristic matching its write service and
	 * characteristic prefixes.
	 */
	private GattCharacteristicWrapper gatt = null;
    
    /**
     * Set by BleGattcharacteristicRunable to the characteristic matching its notify service and
     * characteristic prefixes.
     */
    private GattCharacteristicWrapper characteristic = null;
	
	/**
	 * One Runnable instance per client, so removeCallbacks in startTimeout and cancelTimeout can
	 * find and drop every pending post of it.
	 */
	private Runnable timeoutTask = new DisconnectTimeoutTask(this);

	/**
	 * Instantiates a new abstract client ble.
	 * 
	 * @param context
	 *            the context
	 */
	public AbstractClientBle(Context context) {
		// The context may be null; every broadcast is then skipped silently while request handling
		// still runs.
		this.context = context;
	}
	
	public void setConnState(ConnState state) {
		this.connState = state;
	}
	
	public String getLastAddress() {
		return lastAddress;
	}
	
	public BleRequest getRequest() {
		return request;
	}
	
	public ConnState getConnState() {
		return connState;
	}
	
	/**
	 * Re-arms rather than stacks: any pending timeout is removed before a new one is posted, so
	 * two connect calls within 10 s leave a single task due 10 s after the later call.
	 * synchronized keeps the remove/post pair from interleaving with cancelTimeout.
	 */
	public synchronized void startTimeout() {
		BleFactory.getInstance().getHandler().removeCallbacks(timeoutTask);
		BleFactory.getInstance().getHandler().postDelayed(timeoutTask, 10000);
	}
	
	/**
	 * Called from the connected, disconnected and request-failed paths so a finished attempt does
	 * not later trigger the timeout disconnect.
	 */
	public synchronized void cancelTimeout() {
		BleFactory.getInstance().getHandler().removeCallbacks(timeoutTask);
	}

	/**
	 * @return the gatt
	 */
	public GattCharacteristicWrapper getGatt() {
		return gatt;
	}
	
	public GattCharacteristicWrapper getCharacteristic() {
		return characteristic;
	}
	
	@Override
	public void setBleRequest(BleRequest request) {
		this.request = request;
	}
	
	@Override
	public void stopScan() {
		// Does nothing but reset connState to CONN, which also clears a CONNING state and lets
		// connect run again.
		setConnState(ConnState.CONN);
	}
	
	/**
	 * 当扫描到一个设备时发射广播 <br/>
	 * BluetoothDevice device, int rssi, int source<br/>
	 * EXTRA_DEVICE - the device reference <br/>
	 * EXTRA_RSSI - the RSSI value <br/>
	 * EXTRA_SOURCE - the source of the call
	 * 
	 * @param device
	 *            the device
	 * @param rssi
	 *            the rssi
	 * @param source
	 *            the source
	 */
	protected void notifyDeviceFound(BluetoothDevice device, int rssi, byte[] scanRecord, int source) {
		// The receiver rebuilds a BleScanResult from the device, RSSI and scan record extras and
		// hands it to the scanner adapter.
		Intent intent = new Intent("com.fenvatia.blesdk.device_found");
		intent.putExtra(BleBroadcastReceiver.BleBroadcastConstansIntent.EXTRA_DEVICE, device);
		intent.putExtra(BleBroadcastReceiver.BleBroadcastConstansIntent.EXTRA_RSSI, rssi);
		intent.putExtra(BleBroadcastReceiver.BleBroadcastConstansIntent.EXTRA_SCAN_RECORD, scanRecord);
		intent.putExtra(BleBroadcastReceiver.BleBroadcastConstansIntent.EXTRA_SOURCE, source);
		if (this.context != null) {
			this.context.sendBroadcast(intent);
		}
	}

	/**
	 * 当服务被发现时发送广播 <br/>
	 * BluetoothDevce device<br/>
	 * EXTRA_DEVICE - the device reference
	 * 
	 * @param device
	 *            the device
	 */
	protected void notifyServiceDiscovered(BluetoothDevice device) {
		Intent intent = new Intent("com.fenvatia.blesdk.service_discovered");
		intent.putExtra(BleBroadcastReceiver.BleBroadcastConstansIntent.EXTRA_DEVICE, device);
		if (this.context != null) {
			this.context.sendBroadcast(intent);
		}
		// Completes the pending request only if its type is DISCOVER_SERVICE; device must be
		// non-null because its address is read unconditionally.
		this.processRequest(device.getAddress(), RequestType.DISCOVER_SERVICE, true);
	}

	/**
	 * 当GATT 连接建立时发射广播 <br/>
	 * BluetoothDevice device<br/>
	 * EXTRA_DEVICE - the device reference
	 * 
	 * @param device
	 *            the device
	 */
	protected void notifyGattConnected(BluetoothDevice device) {
		Intent intent = new Intent("com.fenvatia.blesdk.gatt_connected");
		intent.putExtra(BleBroadcastReceiver.BleBroadcastConstansIntent.EXTRA_DEVICE, device);
		intent.putExtra(BleBroadcastReceiver.BleBroadcastConstansIntent.EXTRA_ADDR, device.getAddress());
		if (this.context != null) {
			this.context.sendBroadcast(intent);
		}
		// Stored before the request is processed so a later disconnectByReason can report this
		// device.
		this.device = device;
		this.processRequest(device.getAddress(), RequestType.CONNECT_GATT, true);
		this.cancelTimeout();
	}

	public void setCharacteristic(GattCharacteristicWrapper gattCharacteristic) {
		this.characteristic = gattCharacteristic;
	}

	/**
	 * 当GATT连接中断, 发射广播<br/>
	 * {@link BluetoothGatt} address
	 * 
	 * @param device
	 *            the device
	 */
    protected void notifyGattDisconnected(BluetoothDevice device, int reason) {
		Intent intent = new Intent("com.fenvatia.blesdk.gatt_disconnected");
        intent.putExtra(BleBroadcastReceiver.BleBroadcastConstansIntent.EXTRA_DEVICE, device);
        // A null device, which disconnectByReason can pass before any connection, gives an empty
        // address instead of failing.
        intent.putExtra(BleBroadcastReceiver.BleBroadcastConstansIntent.EXTRA_ADDR, (device != null) ? device.getAddress() : "");
        intent.putExtra(BleBroadcastReceiver.BleBroadcastConstansIntent.EXTRA_DISSTYPE, reason);
		if (this.context != null) {
			this.context.sendBroadcast(intent);
		}
		// Reports CONNECT_GATT as unsuccessful: if the current request is a connect, a
		// request_failed broadcast with RESULT_FAILED follows the disconnect broadcast.
		this.processRequest((device != null) ? device.getAddress() : "", RequestType.CONNECT_GATT, false);
		this.cancelTimeout();
	}

	/**
	 * 当一个特征的回调被调用, 广播 <br/>
	 * {@link BluetoothGatt} address <br/>
	 * UUID of the characteristic <br/>
	 * status - operation status as reported by the Android API
	 * 
	 * @param address
	 *            the address
	 * @param uuid
	 *            the uuid
	 * @param status
	 *            the status
	 * @param value
	 *            the value
	 * @param device
	 *            the device
	 */
	protected void notifyCharacteristicRead(String address, String uuid, int status, byte[] value, BluetoothDevice device) {
		Intent intent = new Intent("com.fenvatia.blesdk.characteristic_read");
		intent.putExtra(BleBroadcastReceiver.BleBroadcastConstansIntent.EXTRA_ADDR, address);
		intent.putExtra(BleBroadcastReceiver.BleBroadcastConstansIntent.EXTRA_UUID, uuid);
		intent.putExtra(BleBroadcastReceiver.BleBroadcastConstansIntent.EXTRA_STATUS, status);
		intent.putExtra(BleBroadcastReceiver.BleBroadcastConstansIntent.EXTRA_VALUE, value);
		intent.putExtra(BleBroadcastReceiver.BleBroadcastConstansIntent.EXTRA_DEVICE, device);
		if (this.context != null) {
			this.context.sendBroadcast(intent);
		}

        // Completes a pending READ_CHARACTERISTIC request; the value itself only travels in the
        // broadcast.
        this.processRequest(address, RequestType.READ_CHARACTERISTIC, true);
	}

	/**
	 * 当一个特征的回调被调用, 广播<br/>
	 * {@link BluetoothGatt} address<br/>
	 * the characteristic UUID<br/>
	 * 在Android上上的操作
	 * 
	 * @param address
	 *            the address
	 * @param uuid
	 *            the uuid
	 * @param status
	 *            the status
	 * @param value
	 *            the value
	 */
    protected void notifyCharacteristicNotification(String address, String uuid, boolean status, int value) {
		Intent intent = new Intent("com.fenvatia.blesdk.characteristic_notification");
		intent.putExtra(BleBroadcastReceiver.BleBroadcastConstansIntent.EXTRA_ADDR, address);
		intent.putExtra(BleBroadcastReceiver.BleBroadcastConstansIntent.EXTRA_UUID, uuid);
		// Here the boolean status is stored under EXTRA_VALUE and the int value under
		// EXTRA_STATUS, so receivers must read them with that pairing.
		intent.putExtra(BleBroadcastReceiver.BleBroadcastConstansIntent.EXTRA_VALUE, status);
		intent.putExtra(BleBroadcastReceiver.BleBroadcastConstansIntent.EXTRA_STATUS, value);
		if (this.context != null) {
			this.context.sendBroadcast(intent);
		}
		// true matches a pending CHARACTERISTIC_NOTIFICATION request and false a pending
		// CHARACTERISTIC_STOP_NOTIFICATION one; both are reported as successful.
		if(status)
		{
			this.processRequest(address, RequestType.CHARACTERISTIC_NOTIFICATION, true);
		}else{
			this.processRequest(address, RequestType.CHARACTERISTIC_STOP_NOTIFICATION, true);
		}
        this.lastAddress = address;
	}
	
	/**
	 * Same flow as the notification case, but always matched against CHARACTERISTIC_INDICATION and
	 * with no boolean extra.
	 */
	protected void notifyCharacteristicIndication(String address, String uuid, int value) {
		Intent intent = new Intent("com.fenvatia.blesdk.characteristic_indication");
		intent.putExtra(BleBroadcastReceiver.BleBroadcastConstansIntent.EXTRA_ADDR, address);
		intent.putExtra(BleBroadcastReceiver.BleBroadcastConstansIntent.EXTRA_UUID, uuid);
		intent.putExtra(BleBroadcastReceiver.BleBroadcastConstansIntent.EXTRA_STATUS, value);
        if (this.context != null) {
			this.context.sendBroadcast(intent);
        }
		
		this.processRequest(address, RequestType.CHARACTERISTIC_INDICATION, true);
		
		this.lastAddress = address;
	}


	/**
	 * 当一个特征的值被写时调用回调, 一个广播会被触发
	 * 
	 * @param address
	 *            {@link BluetoothGatt} address
	 * @param uuid
	 *            characteristic UUID
	 * @param status
	 *            the status
	 * @param device
	 *            the device
	 */
	protected void notifyCharacteristicWrite(String address, String uuid, int status, BluetoothDevice device) {
		Intent intent = new Intent("com.fenvatia.blesdk.characteristic_write");
		intent.putExtra(BleBroadcastReceiver.BleBroadcastConstansIntent.EXTRA_ADDR, address);
		intent.putExtra(BleBroadcastReceiver.BleBroadcastConstansIntent.EXTRA_UUID, uuid);
		intent.putExtra(BleBroadcastReceiver.BleBroadcastConstansIntent.EXTRA_STATUS, status);
		intent.putExtra(BleBroadcastReceiver.BleBroadcastConstansIntent.EXTRA_DEVICE, device);
		if (this.context != null) {
			this.context.sendBroadcast(intent);
		}

		// Completes a pending WRITE_CHARACTERISTIC request.
		this.processRequest(address, RequestType.WRITE_CHARACTERISTIC, true);
	}

	/**
	 * 当检测到特征值被改变时调用,触发广播<br/>
	 * {@link BluetoothGatt} address<br/>
	 * the UUID of the characteristic
	 * 
	 * @param address
	 *            the address
	 * @param uuid
	 *            the uuid
	 * @param value
	 *            the value
	 * @param device
	 *            the device
	 */
	protected void notifyCharacteristicChanged(String address, String uuid, byte[] value, BluetoothDevice device) {
		// Unlike the other characteristic events, a change only broadcasts and never touches the
		// current request or the timeout.
		Intent intent = new Intent("com.fenvatia.blesdk.characteristic_changed");
		intent.putExtra(BleBroadcastReceiver.BleBroadcastConstansIntent.EXTRA_ADDR, address);
		intent.putExtra(BleBroadcastReceiver.BleBroadcastConstansIntent.EXTRA_UUID, uuid);
		intent.putExtra(BleBroadcastReceiver.BleBroadcastConstansIntent.EXTRA_VALUE, value);
		intent.putExtra(BleBroadcastReceiver.BleBroadcastConstansIntent.EXTRA_DEVICE, device);
		if (this.context != null) {
			this.context.sendBroadcast(intent);
		}
	}

	public void notifyNoBtAdapter() {
		Intent intent = new Intent("com.fenvatia.blesdk.no_bt_adapter");
		if (this.context != null) {
			this.context.sendBroadcast(intent);
		}
	}

	protected void notifyNotSupported() {
		Intent intent = new Intent("com.fenvatia.blesdk.not_supported");
		if (this.context != null) {
			this.context.sendBroadcast(intent);
		}
	}

	/**
	 * EXTRA_REQUEST is 1 for a failed connect and 0 for any other type; the receiver uses it to
	 * report only connect failures. EXTRA_REASON is the enum ordinal, so RESULT_FAILED is sent as
	 * 2 and TIMEOUT as 1.
	 */
	protected void notifyRequestFailed(String address, RequestType type, BleRequest.FailReason reason) {
		Intent intent = new Intent("com.fenvatia.blesdk.request_failed");
		intent.putExtra(BleBroadcastReceiver.BleBroadcastConstansIntent.EXTRA_ADDR, address);
		if (RequestType.CONNECT_GATT == type) {
			intent.putExtra(BleBroadcastReceiver.BleBroadcastConstansIntent.EXTRA_REQUEST, 1);
		} else {
			intent.putExtra(BleBroadcastReceiver.BleBroadcastConstansIntent.EXTRA_REQUEST, 0);
		}
        intent.putExtra(BleBroadcastReceiver.BleBroadcastConstansIntent.EXTRA_REASON, reason.ordinal());
		if (this.context != null) {
			this.context.sendBroadcast(intent);
		}
		this.cancelTimeout();
	}
	
	/**
	 * Returns false with no side effects for a null or empty address, or while a connect is
	 * already in progress. Otherwise it disconnects a remembered device with a different address,
	 * marks CONNING, runs the optional action, arms the timeout and returns requestConnect's
	 * result. Because the state and timeout are set before requestConnect, a false return still
	 * leaves CONNING and a pending timeout until something else resets them.
	 */
	public boolean connect(String address, Runnable action) {
		if(address == null)
			return false;
		if(address.equals(""))
			return false;
		
		if(ConnState.CONNING == connState)
		{
			return false;
		}
		// Example: if currentDevice holds A and address is B, A is disconnected first; if address
		// is A again, no disconnect is made.
		if(currentDevice != null && !currentDevice.getBleAddr().equals(address))
		{
			disconnect(currentDevice.getBleAddr());
			Log.debug("AbstractClientBle", "ask Connect ,disconnect  >>  " + address);
		}
		
		Log.debug("AbstractClientBle", "ask connect >>  " + address);
		setConnState(ConnState.CONNING);
		// The action runs on the calling thread before the timeout is armed.
		if(action != null)
			action.run();
		
		startTimeout();

		return requestConnect(address);

	}
	
	public void setCurrentDevice(BleScanResult device) {
		this.currentDevice = device;
	}

	public abstract boolean isAvailable();
	
	public void setConnectStarted(boolean connectStarted) {
		this.connectStarted = connectStarted;
	}

	/**
	 * Hands the request to the shared BleRequestQueue built from this client's context; only
	 * setBleRequest makes a request current for processRequest.
	 */
	public void enqueueRequest(BleRequest request) {
		BleRequestQueue.getInstance(context).addRequest(request);
	}

	/**
	 * Acts only when a current request exists and has the same type; the address argument is
	 * logged but not compared. A failure is broadcast as RESULT_FAILED using the request's own
	 * address and type. A success is only logged, and the request stays set.
	 */
	public void processRequest(String address, RequestType requestType, boolean success) {
		if ((this.request != null) && (this.request.type == requestType)) {
			Log.debug("AbstractClientBle", "-processrequest type " + requestType + " address " + address + " [success: " + success
					+ "]");
			if (!success) {
				this.notifyRequestFailed(this.request.address, this.request.type, BleRequest.FailReason.RESULT_FAILED);
			} else {
				Log.debug("processrequest", "processrequest wakeupThread requestType:"+requestType);
			}
		}
	}
	
	@Override
	public boolean startScan() {
		// Always reports success without starting anything at this level.
		return true;
	}
	
	/**
	 * Does nothing unless a request is current. Then it disconnects the request's address and
	 * broadcasts a disconnect for the last connected device with the given reason. That broadcast
	 * also fails a pending CONNECT_GATT request and cancels the timeout.
	 */
	public void disconnectByReason(int reason) {
		if (this.request != null)
		{
			this.disconnect(this.request.address);
			this.notifyGattDisconnected(this.device, reason);
		}
	}
	
	public void setGatt(GattCharacteristicWrapper gattCharacteristic) {
		this.gatt = gattCharacteristic;
	}

}
