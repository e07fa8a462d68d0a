/*
 * Turns screen on and off broadcasts, both the system ones and two app-defined actions, into
 * scheduled BLE connects and disconnects on a BleConnectionTimer created at the first broadcast.
 * registerScreenReceiver must run with a non-null context before any broadcast arrives, and
 * unregisterScreenReceiver undoes it. The static screenOn flag follows only the system broadcasts,
 * while the app actions can carry extras that set the delays.
 */
package com.fenvatia.blesdk.boardcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.fenvatia.blesdk.bluetooh.BleConnectionTimer;
import com.fenvatia.blesdk.framewrok.core.BleFactory;
import com.fenvatia.blesdk.log.Log;

public class ScreenInfoReceiver extends BroadcastReceiver {

	private Context context;

	public ScreenInfoReceiver(Context context) {
		this.context = context;
	}

	private BleConnectionTimer screenController = null;

	public void registerScreenReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction("android.intent.action.APP_SCREEN_ON");
		filter.addAction("android.intent.action.APP_SCREEN_OFF");
		// With a null context nothing is registered and onReceive is never called.
		if (context != null) {
			context.registerReceiver(this, filter);
		}
	}

	public void unregisterScreenReceiver() {
		// Any exception, such as unregistering a receiver that is not registered, is printed and
		// swallowed.
		try {
			if (context != null) {
				context.unregisterReceiver(this);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static boolean screenOn = true;

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if (screenController == null) {
			screenController = new BleConnectionTimer();
		}

		if (Intent.ACTION_SCREEN_ON.equals(action)
				|| "android.intent.action.APP_SCREEN_ON".equals(action)) {
			// System screen events are ignored while data sync is disabled; the app-defined action
			// is handled regardless.
			if(Intent.ACTION_SCREEN_ON.equals(action)
				&& !BleFactory.getInstance().isDataSyncEnabled()){
				return;
			}
			Log.debug("ScreenInfoReceiver", "receiver screen on!");
			int sleeptime = 0;
			if (intent.hasExtra("sleeptime")) {
				sleeptime = intent.getExtras().getInt("sleeptime", 0);
			}
			if (Intent.ACTION_SCREEN_ON.equals(action)) {
				screenOn = true;
			}

			// A connect is scheduled only when the main activity is in the foreground and the
			// factory is ready; otherwise only screenOn may change.
			if (BleFactory.getInstance().isMainActivityForeground()
					&& BleFactory.getInstance().isReady()) {
				screenController.scheduleConnect(sleeptime);
			}

		} else if (Intent.ACTION_SCREEN_OFF.equals(action)
				|| "android.intent.action.APP_SCREEN_OFF".equals(action)) {
			if(Intent.ACTION_SCREEN_OFF.equals(action)
				&& !BleFactory.getInstance().isDataSyncEnabled()){
				return;
			}
			int from = 0;
			if (intent.hasExtra("from")) {
				from = intent.getExtras().getInt("from", 1);
			}
			int delayTime = 0;
			if (intent.hasExtra("delayTime")) {
				delayTime = intent.getExtras().getInt("delayTime", 0);
			}

			// An intent with neither a from nor a delayTime extra waits 300000 ms, five minutes;
			// one carrying a nonzero from but no delayTime disconnects with a delay of 0.
			if(delayTime == 0 && from == 0) {
				delayTime = 1000 * 60 * 5 ;
				Log.debug("ScreenInfoReceiver", "receiver system system screen off delayTime:" + delayTime);
			}
			Log.debug("ScreenInfoReceiver", "receiver screen off delayTime:"
					+ delayTime);
			if (Intent.ACTION_SCREEN_OFF.equals(action)) {
				screenOn = false;
			}
			screenController.scheduleDisconnect(delayTime);
		}
	}
}
