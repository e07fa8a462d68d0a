/*
 * Drives the business channel after connection. It listens for the service-discovered broadcast
 * and queues a characteristic lookup that calls this class back. On success it requests
 * notifications. When the notification-enabled broadcast for the notify characteristic arrives, it
 * dispatches response 15 with the device and sends any pending data saved for the current user.
 * Pending data is stored as one ";"-joined preference string and removed only after every frame in
 * a batch is written.
 */
package com.fenvatia.blesdk.bluetooh;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;

import com.fenvatia.blesdk.bluetooh.bean.BleScanResult;
import com.fenvatia.blesdk.bluetooh.bean.DissConnectType;
import com.fenvatia.blesdk.common.BlePreference;
import com.fenvatia.blesdk.external.BleSyncDataListener;
import com.fenvatia.blesdk.framewrok.core.AbstractClientBle;
import com.fenvatia.blesdk.framewrok.core.BleBroadcastReceiver.BleBroadcastConstansIntent;
import com.fenvatia.blesdk.framewrok.core.BleFactory;
import com.fenvatia.blesdk.framewrok.core.BleGattCharacteristicManager;
import com.fenvatia.blesdk.framewrok.core.BleGattcharacteristicRunable;
import com.fenvatia.blesdk.log.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 蓝牙业务数据同步：服务发现后查找读写通道并打开通知(完成后发出15 gatt就绪)，
 * 下发服务端给出的协议数据，并保存当前用户尚未下发的数据列表
 */
public class BleBussinessDataSyncManager extends BroadcastReceiver implements BleGattcharacteristicRunable.BleGattcharacteristicCallBack {

	private static final String TAG = "BleBussinessDataSyncManager";

	private Context context;

	/** 正在建立业务通道的设备 */
	private BleScanResult device;

	public BleBussinessDataSyncManager(Context context) {
		this.context = context;
	}

	/**
	 * From API 33 the receiver is registered as not exported. On older releases, only senders
	 * holding the package-derived permission can deliver to it.
	 */
	public void register() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.fenvatia.blesdk.service_discovered");
		filter.addAction("com.fenvatia.blesdk.characteristic_notification");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(this, filter, context.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
		}
	}

	/**
	 * Exceptions are swallowed, so calling this when the receiver is not registered does not
	 * crash.
	 */
	public void unregister() {
		try {
			context.unregisterReceiver(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onReceive(Context ctx, Intent intent) {
		String action = intent.getAction();
		if ("com.fenvatia.blesdk.service_discovered".equals(action)) {
			BluetoothDevice dev = intent.getParcelableExtra(BleBroadcastConstansIntent.EXTRA_DEVICE);
			if (dev == null)
				return;
			// The device is kept in a field because the later notification broadcast does not
			// rebuild it, and response 15 reuses it.
			device = new BleScanResult(dev.getName(), dev.getAddress(), 0, null);
			// The queued runnable reports back through getGattcharacteristicSuccess or
			// getGattcharacteristicFail.
			BleGattCharacteristicManager.getInstance(context).addRunnable(new BleGattcharacteristicRunable(this, device));
		} else if ("com.fenvatia.blesdk.characteristic_notification".equals(action)) {
			boolean enabled = intent.getBooleanExtra(BleBroadcastConstansIntent.EXTRA_VALUE, false);
			String uuid = intent.getStringExtra(BleBroadcastConstansIntent.EXTRA_UUID);
			// Disabled notifications, a missing UUID, and notifications on any other
			// characteristic are ignored. Only the notify characteristic marks the channel as
			// ready.
			if (!enabled || uuid == null || !uuid.startsWith(BleGattcharacteristicRunable.notifyCharUuid))
				return;
			Log.debug(TAG, "notification enabled, gatt ready: " + uuid);
			BleFactory.getInstance().dispatchResponse(15, device);
			String[] keys = BlePreference.getInstance(context).getSyncBleDataList();
			// Skips the send when the stored list is empty or its first entry is empty text. No
			// listener is passed, so the send is silent.
			if (keys.length > 0 && keys[0].length() > 0) {
				syncData(keys, null);
			}
		}
	}

	@Override
	public void getGattcharacteristicSuccess(BleScanResult result) {
		AbstractClientBle client = BleFactory.getInstance().getClientBle();
		if (client != null) {
			// The notification request is only queued here. Readiness is signalled later by the
			// characteristic_notification broadcast handled in onReceive.
			client.requestCharacteristicNotification(result.getBleAddr(), client.getCharacteristic());
		}
	}

	@Override
	public void getGattcharacteristicFail(BleScanResult result) {
		Log.debug(TAG, "gatt characteristic not found: " + (result != null ? result.getBleAddr() : ""));
		// A missing characteristic is treated as a timeout and ends the connection.
		BleFactory.getInstance().disconnect(DissConnectType.DISSTYPE_TIMEOUT);
	}

	/**
	 * 依次下发十六进制协议数据；全部发出后从待同步列表中删除，并回调listener
	 */
	public void syncData(final String[] keys, final BleSyncDataListener listener) {
		if (keys == null || keys.length == 0)
			return;
		// An array is used so the anonymous callbacks can update a shared flag. It starts true and
		// stays true only if every write succeeds.
		final boolean[] success = { true };
		for (int i = 0; i < keys.length; i++) {
			final boolean last = (i == keys.length - 1);
			// Each key is sent as action 100 on the shared single send thread. Callbacks therefore
			// run in key order, and the callback for the last key sees the combined result of all
			// the earlier ones.
			new BleCommandManager(context).sendData(100, ByteUtils.hexToBytes(keys[i]), new BleBussinessCallbak() {
				@Override
				public void onResult(int action, boolean result) {
					success[0] &= result;
					// For keys ["0a","0b"], if the first write fails the flag becomes false,
					// nothing is removed, and the listener is not called.
					if (last && success[0]) {
						removeSyncData(keys);
						if (listener != null)
							listener.onSyncResult(TextUtils.join(";", keys));
					}
				}
			});
		}
	}

	/**
	 * 从当前用户的待同步列表中删除
	 */
	public void removeSyncData(String[] keys) {
		List<String> list = new ArrayList<String>(Arrays.asList(BlePreference.getInstance(context).getSyncBleDataList()));
		// removeAll drops every occurrence of each key, duplicates included.
		list.removeAll(Arrays.asList(keys));
		saveSyncData(list.toArray(new String[list.size()]));
	}

	/**
	 * 保存当前用户的待同步列表，null表示清空
	 */
	public void saveSyncData(String[] keys) {
		// For example, ["0a","0b"] is stored as "0a;0b", and null is stored as the empty string.
		BlePreference.getInstance(context).setSyncBleDataList(keys == null ? "" : TextUtils.join(";", keys));
	}

	/**
	 * 下发全局配置，data为null时发送设置指令
	 */
	public void handleGlobalSetting(byte[] data) {
		// Data of null selects action 8 with a null extra. Any other data is sent as action 200.
		new BleCommandManager(context).sendData(data == null ? 8 : 200, data, null);
	}
}
