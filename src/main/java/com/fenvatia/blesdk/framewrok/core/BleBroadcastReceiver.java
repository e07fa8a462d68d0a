/*
 * Receives the SDK's own broadcasts and translates each action into an integer code for one of two
 * statically held listeners. onReceive rebuilds a BleScanResult from the device, RSSI, scan record
 * and disconnect-type extras. It sends device_found to the scanner adapter and every other handled
 * action to the connect adapter. The adapters must be set, and register called with a Context,
 * before any broadcast can be delivered.
 */
package com.fenvatia.blesdk.framewrok.core;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import com.fenvatia.blesdk.bluetooh.ByteUtils;
import com.fenvatia.blesdk.bluetooh.bean.BleScanResult;

public class BleBroadcastReceiver extends BroadcastReceiver {

	/**
	 * Extra keys shared by the sending side in AbstractClientBle and the reading side here;
	 * changing one value breaks the pairing.
	 */
	public static interface BleBroadcastConstansIntent {
		public static final String EXTRA_DEVICE = "DEVICE";
		public static final String EXTRA_RSSI = "RSSI";
		public static final String EXTRA_SOURCE = "SOURCE";
		public static final String EXTRA_ADDR = "ADDRESS";
		public static final String EXTRA_UUID = "UUID";
		public static final String EXTRA_STATUS = "STATUS";
		public static final String EXTRA_VALUE = "VALUE";
		public static final String EXTRA_REQUEST = "REQUEST";
		public static final String EXTRA_REASON = "REASON";
		public static final String EXTRA_CONNECTED = "CONNECTED";
		public static final String EXTRA_SCAN_RECORD = "SCAN_RECORD";
		public static final String EXTRA_DISSTYPE = "DISSTYPE";
	}
	
	/**
	 * Static, so one adapter is shared by all receiver instances and survives re-registration.
	 */
	public static BleScannerBroadcastAdapter scannerAdapter;
	private static BleConnectBroadcastAdapter connectAdapter;
	
	public BleBroadcastReceiver() {
		
	}
	
	public static void setScannerAdapter(BleScannerBroadcastAdapter adapter) {
		scannerAdapter = adapter;
	}
	
	public static void setConnectAdapter(BleConnectBroadcastAdapter adapter) {
		connectAdapter = adapter;
	}
	
    /**
     * Only these actions reach onReceive; listed actions without a branch there, such as
     * characteristic_notification and getuuid, are received and ignored.
     */
    public IntentFilter createIntentFilter() {
        final IntentFilter filter = new IntentFilter();
        filter.addAction("com.fenvatia.blesdk.not_supported");
        filter.addAction("com.fenvatia.blesdk.no_bt_adapter");
        filter.addAction("com.fenvatia.blesdk.status_abnormal");
        filter.addAction("com.fenvatia.blesdk.request_failed");
        filter.addAction("com.fenvatia.blesdk.device_found");
        filter.addAction("com.fenvatia.blesdk.gatt_connected");
        filter.addAction("com.fenvatia.blesdk.gatt_disconnected");
        filter.addAction("com.fenvatia.blesdk.service_discovered");
        filter.addAction("com.fenvatia.blesdk.characteristic_read");
        filter.addAction("com.fenvatia.blesdk.characteristic_notification");
        filter.addAction("com.fenvatia.blesdk.characteristic_write");
        filter.addAction("com.fenvatia.blesdk.characteristic_changed");
        filter.addAction("com.fenvatia.blesdk.on");
        filter.addAction("com.fenvatia.blesdk.off");
        filter.addAction("com.fenvatia.blesdk.getuuid");
        
        return filter;
    }
    
    public boolean register(Context context) {
    	if (context != null ) {
    		// From API 33 the receiver is registered as not exported; on older versions it is
    		// guarded instead by a permission named after the app package.
    		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
    			context.registerReceiver(this, createIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
    		} else {
    			context.registerReceiver(this, createIntentFilter(), context.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
    		}
    		return true;
    	}
    	return false;
    }
    
    public boolean unregister(Context context) {
    	if (context != null ) {
    		// Android throws IllegalArgumentException when unregistering a receiver that is not
    		// registered, so calls should pair with a successful register.
    		context.unregisterReceiver(this);
    		return true;
    	}
    	return false;
    }

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		String action = intent.getAction();
		BleScanResult result = null;
		if (bundle != null) {
			BluetoothDevice device = bundle.getParcelable(BleBroadcastConstansIntent.EXTRA_DEVICE);
			int rssi = bundle.getInt(BleBroadcastConstansIntent.EXTRA_RSSI);
			byte[] scanRecord = bundle.getByteArray(BleBroadcastConstansIntent.EXTRA_SCAN_RECORD);
			// -1 marks that no disconnect type was sent; only gatt_disconnected carries one.
			int mode = -1;
			 if (bundle.containsKey(BleBroadcastConstansIntent.EXTRA_DISSTYPE)) {
	            mode = bundle.getInt(BleBroadcastConstansIntent.EXTRA_DISSTYPE);
	        } 
			 // A broadcast without a device still yields a non-null empty result; result stays
			 // null only when the intent has no extras at all.
			 if ( device == null ) {
				 result = new BleScanResult();
			 } else {
				 result = new BleScanResult(device.getName(), device.getAddress(), Integer.valueOf(rssi), scanRecord);
			 }
			 result.setSequence(mode);
		}
		
		// Handled before the connect-adapter check so scanning works without a connect listener;
		// code 6 is always passed as the scan state.
		if ("com.fenvatia.blesdk.device_found".equals(action)) {
			if (scannerAdapter != null)
                scannerAdapter.scanResult(6, result);
			return;
			
		}
		
		// Every remaining action is dropped when no connect adapter is set.
		if ( connectAdapter == null)
			return;
		
		// Only a request_failed with EXTRA_REQUEST equal to 1, meaning a failed connect, produces
		// code 8; failures of other request types produce no callback.
		if ("com.fenvatia.blesdk.gatt_connected".equals(action)) {
			connectAdapter.notifyBleConnectResult(2, result);
		}
		else if ("com.fenvatia.blesdk.gatt_disconnected".equals(action)) {
			// The result's sequence carries the disconnect type read from EXTRA_DISSTYPE.
			connectAdapter.notifyBleConnectResult(5, result);
		}else if ("com.fenvatia.blesdk.status_abnormal".equals(action)) {
			connectAdapter.notifyBleConnectResult(9, result);
		}else if ("com.fenvatia.blesdk.request_failed".equals(action)) {
			// 1 表示连接请求失败
			if (bundle.containsKey(BleBroadcastConstansIntent.EXTRA_REQUEST))
				if ((Integer)bundle.get(BleBroadcastConstansIntent.EXTRA_REQUEST) == 1)
					connectAdapter.notifyBleConnectResult(8, result);
		} else if ("com.fenvatia.blesdk.not_supported".equals(action) || "com.fenvatia.blesdk.no_bt_adapter".equals(action)) {
			connectAdapter.notifyBleConnectResult(1, result);
		} else if ("com.fenvatia.blesdk.characteristic_read".equals(action) || "com.fenvatia.blesdk.characteristic_changed".equals(action)) {
			// Read and changed values both arrive as bytes and are passed on as a hex string
			// through setResult, sharing code 3.
			String value = ByteUtils.toHexString(bundle.getByteArray(BleBroadcastConstansIntent.EXTRA_VALUE));
			if (result != null)
				result.setResult(value);
			connectAdapter.notifyBleConnectResult(3, result);
		}else if ("com.fenvatia.blesdk.characteristic_write".equals(action)){
			connectAdapter.notifyBleConnectResult(4, result);
		}else if ("com.fenvatia.blesdk.on".equals(action)){
			connectAdapter.notifyBleConnectResult(0, result);
		}else if ("com.fenvatia.blesdk.off".equals(action)){
			connectAdapter.notifyBleConnectResult(11, result);
		} else if ("com.fenvatia.blesdk.service_discovered".equals(action)) {
			connectAdapter.notifyBleConnectResult(7, result);
		}
	}

}
