/*
 * Android Service that ties the BleFactory singleton's lifetime to its own: onCreate fetches the
 * factory and onDestroy calls destroy on it. Clients in the same process bind and reach the
 * service instance through LocalBinder.
 */
package com.fenvatia.blesdk.framewrok.core;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.fenvatia.blesdk.log.Log;

public class BluetoothService extends Service {
	private static final String TAG = BluetoothService.class.getSimpleName();
	
	private final IBinder binder = new LocalBinder();
	
	public BleFactory bleManager;

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
	
	@Override
	public void onCreate() {
		if (bleManager == null) {
			bleManager = BleFactory.getInstance();
			Log.debug(TAG, "bleservice oncreate...");
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (bleManager != null) {
			bleManager.destroy();
			bleManager = null;
			Log.debug(TAG, "bleservice onDestroy...");
		}
	}
		
	public class LocalBinder extends Binder {
		public BluetoothService getService () {
			return BluetoothService.this;
		}
	}

}
