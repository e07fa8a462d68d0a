package com.valrara.thin.bodyfat;

import android.annotation.TargetApi;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.valrara.thin.ThinApp;
import com.valrara.thin.util.Logger;

/**
 * A base class for most profiles. If the profile does not need any particular service (like Heart Rate Monitor) or want to use
 * many different in one connection you may always use this class as a base for your service.
 */
public abstract class BleProfileService extends Service implements ScaleCallback {
	private DeviceConnector<ScaleCallback> profileManager;
	private String deviceAddress;
	private String deviceName;
	private boolean connected;
	private Handler handler;

	@Override
	public void onDataReceived() {
		// Receivers of the bond-state action see BOND_BONDED when data arrives and BOND_BONDING
		// from onDisconnected.
		final Intent stateBroadcast = new Intent("com.icare.itmp.BROADCAST_BOND_STATE");
		stateBroadcast.putExtra("com.icare.itmp.EXTRA_BOND_STATE", BluetoothDevice.BOND_BONDED);
		sendBroadcast(stateBroadcast);
	}

	@Override
	public void onError(final String message, final int errorCode) {
		// The error is broadcast first so receivers get it before the link is closed and the
		// service stops.
		final Intent broadcast = new Intent("com.icare.itmp.BROADCAST_ERROR");
		broadcast.putExtra("com.icare.itmp.EXTRA_ERROR_MESSAGE", message);
		broadcast.putExtra("com.icare.itmp.EXTRA_ERROR_CODE", errorCode);
		sendBroadcast(broadcast);
		Logger.log("jtw-stop-service", "1");
		Logger.log("jtw-stop-service-errorCode", errorCode+"");
		Logger.log("jtw-stop-service-message", message);
		profileManager.disconnect();
		stopSelf();
	}

	/**
	 * A local binder that provides the public interface for this service. It uses internal mechanisms for communication between.
	 * Class extending {@link BleProfileService} may define it's own or leave this one.
	 */
	public class LocalBinder extends Binder {

		/**
		 * Closes the current connection. This method may be invoked from the UI thread.
		 * If the device is not connected the service is stopped instead.
		 */
		public final void disconnect() {
			// With no link to close, this goes through onMeasureStart, which broadcasts state 0
			// and stops the service.
			if (!connected) {
				BleProfileService.this.onMeasureStart();
				Logger.log("jtw-disconnect", "User");
				return;
			}
			// 3 = disconnecting
			final Intent broadcast = new Intent("com.icare.itmp.BROADCAST_CONNECTION_STATE");
			// The connected flag is not cleared here; only onMeasureStart and onDestroy reset it.
			broadcast.putExtra("com.icare.itmp.EXTRA_CONNECTION_STATE", 3);
			sendBroadcast(broadcast);
			profileManager.disconnect();
		}

		/**
		 * Returns <code>true</code> if the device is connected to the sensor.
		 *
		 * @return <code>true</code> if device is connected to the phone
		 */
		public boolean isConnected() {
			return connected;
		}
	}

	@Override
	public void onMeasureStart() {
		// Resets the connection fields and stops the service. LocalBinder.disconnect also reaches
		// this when nothing is connected.
		ThinApp.CONNECT_MODE_NONE=1;
		connected = false;
		deviceAddress = null;
		deviceName = null;
		// 0 = disconnected
		final Intent broadcast = new Intent("com.icare.itmp.BROADCAST_CONNECTION_STATE");
		broadcast.putExtra("com.icare.itmp.EXTRA_CONNECTION_STATE", 0);
		sendBroadcast(broadcast);
		stopSelf();
		Logger.log("jtw-stop-service", "2");
	}

	/**
	 * Returns the binder implementation. This must return class implementing the additional manager interface that may be used in the
	 * bound activity.
	 *
	 * @return the service binder
	 */
	protected LocalBinder createBinder() {
		return new LocalBinder();
	}

	/**
	 * Crates the manager instance that will handle the Bluetooth connection. Must not return <code>null</code>.
	 *
	 * @return a new profile manager
	 */
	protected abstract DeviceConnector createManager();

	/**
	 * Use this method if you need to executed some preparation code before services starts connecting to the device. It is called when
	 * the service is being started and before connecting to the device. For example: open database connection etc.
	 */
	protected void prepareConnection() {

	}

	/**
	 * Returns the address of the connected/connecting device. Returns <code>null</code> if no device was bonded. Even when function
	 * returns address it does not tell that it is connected!
	 *
	 * @return the device address or <code>null</code> if device has not yet been connected.
	 */
	public String getDeviceAddress() {
		return deviceAddress;
	}

	/**
	 * Returns true if the phone is currently connected to the device.
	 *
	 * @return <code>true</code> if device is connected to the phone.
	 */
	protected boolean isConnected() {
		return connected;
	}

	// Service methods

	@Override
	public IBinder onBind(final Intent intent) {
		// In this service binder is the interface between the service and device manager. Use for sending data or receiving callbacks.
		return createBinder();
	}

	@Override
	public boolean onUnbind(final Intent intent) {
		// Returning true lets onRebind be called when a client binds again
		return true;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		handler = new Handler();
		// onCreate runs before onStartCommand, so the manager exists and routes its callbacks here
		// before connect is called.
		profileManager = createManager();
		profileManager.setListener(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Resets the same fields as onMeasureStart and sets the same ThinApp value, so either path
		// leaves equal state.
		profileManager.startScan();
		profileManager = null;
		deviceAddress = null;
		deviceName = null;
		connected = false;
		ThinApp.CONNECT_MODE_NONE=1;
		Logger.log("jtw", "BleProfileService-onDestroy");
	}

	/**
	 * Starts connecting to the device whose address is passed in the start intent.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		Log.i("Talia", "service started!");
		// A null intent or one without the address extra throws. START_REDELIVER_INTENT makes the
		// system resend the last intent after a restart, so it carries the address again.
		if (intent != null && intent.hasExtra("com.icare.itmp.EXTRA_DEVICE_ADDRESS")) {
			deviceAddress = intent.getStringExtra("com.icare.itmp.EXTRA_DEVICE_ADDRESS");


			// Broadcast connecting state (2 = connecting)
			final Intent broadcast = new Intent("com.icare.itmp.BROADCAST_CONNECTION_STATE");
			broadcast.putExtra("com.icare.itmp.EXTRA_CONNECTION_STATE", 2);
			sendBroadcast(broadcast);

			// obtain the device and initialize the manager
			final BluetoothAdapter adapter = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
			// getRemoteDevice throws IllegalArgumentException for a malformed address. getName may
			// return null, which is then sent as the device name.
			final BluetoothDevice device = adapter.getRemoteDevice(deviceAddress);
			deviceName = device.getName();

			// Subclass setup runs before connect, so it is done before any manager callback
			// arrives.
			prepareConnection();
			profileManager.connect(this, device);
		} else {
			throw new UnsupportedOperationException("No device address at EXTRA_DEVICE_ADDRESS key");
		}
		return Service.START_REDELIVER_INTENT;
	}

	@Override
	public void onConnected() {
		connected = true;
		// 1 = connected
		final Intent stateBroadcast = new Intent("com.icare.itmp.BROADCAST_CONNECTION_STATE");
		stateBroadcast.putExtra("com.icare.itmp.EXTRA_CONNECTION_STATE", 1);
		// These are the address and name stored by onStartCommand for this connection.
		stateBroadcast.putExtra("com.icare.itmp.EXTRA_DEVICE_ADDRESS", deviceAddress);
		stateBroadcast.putExtra("com.icare.itmp.EXTRA_DEVICE_NAME", deviceName);
		sendBroadcast(stateBroadcast);
	}

	@Override
	public void onDisconnected() {
		final Intent broadcast = new Intent("com.icare.itmp.BROADCAST_BOND_STATE");
		broadcast.putExtra("com.icare.itmp.EXTRA_BOND_STATE", BluetoothDevice.BOND_BONDING);
		sendBroadcast(broadcast);
	}

}
