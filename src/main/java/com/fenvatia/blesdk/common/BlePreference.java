/*
 * Stores per-user BLE settings in a private SharedPreferences file named after the class,
 * prefixing every key with the current user id from BleFactory so each user keeps separate values.
 * Context and preferences live in static fields: getInstance or the constructor must receive a
 * context before any getter or setter runs, and the preferences object is cached from the first
 * one used. Each setter writes synchronously with commit.
 */
package com.fenvatia.blesdk.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.fenvatia.blesdk.framewrok.core.BleFactory;
import com.fenvatia.blesdk.log.Log;

public class BlePreference {
	private static final String TAG = BlePreference.class.getSimpleName();
	public static Context mContext;
	private static SharedPreferences sharedPreferences;

	public static BlePreference preference;

	/**
	 * Each construction replaces the static context, but getPrefs keeps the preferences already
	 * cached.
	 */
	public BlePreference(Context context) {
		this.mContext = context;
	}

	private static SharedPreferences getPrefs() {
		if (sharedPreferences == null) {
			sharedPreferences = mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE);
		}
		return sharedPreferences;
	}

	/**
	 * Only the first call creates the instance, so contexts passed later are ignored.
	 */
	public static BlePreference getInstance(Context context) {
		if (preference == null) {
			preference = new BlePreference(context);
		}
		return preference;
	}

	// 获取当前需要同步数据的数据列表
	public String[] getSyncBleDataList() {
		int userId = BleFactory.getInstance().getCurrentUserId();
		// Example: user 12 reads key 12SYNC_BLE_DATA_LIST; a stored "a;b" returns two entries, and
		// an empty or missing value returns one empty string.
		String flag = getPrefs().getString(userId + "SYNC_BLE_DATA_LIST", "");
		Log.debug(TAG, "getSyncBleDataList flag:" + flag + " userid:" + userId);
		return flag.split(";");
	}

	// 设置需要进行数据同步的列表，以";"为分割线
	public void setSyncBleDataList(String flag) {
		int userId = BleFactory.getInstance().getCurrentUserId();
		Editor editor = getPrefs().edit();
		editor.putString(userId + "SYNC_BLE_DATA_LIST", flag);
		Log.debug(TAG, "setSyncBleDataList flag:" + flag + " userid:" + userId);
		editor.commit();
	}

	// 判断当前用户是否绑定蓝牙用户
	public boolean hasBindBleUser() {
		int userId = BleFactory.getInstance().getCurrentUserId();
		String bindBleUser = getPrefs().getString(userId + "BIND_BLE_USER", "");
		return bindBleUser != null && bindBleUser.length() > 0;
	}

	// 将用户跟蓝牙用户绑定
	public void setBindBleUser(String bindUserInfo) {
		int userId = BleFactory.getInstance().getCurrentUserId();
		Editor editor = getPrefs().edit();
		editor.putString(userId + "BIND_BLE_USER", bindUserInfo);
		Log.debug(TAG, "setSyncBleDataList flag:" + bindUserInfo);
		editor.commit();
	}

	// 解绑用户
	public boolean delBindBleUser() {
		int userId = BleFactory.getInstance().getCurrentUserId();
		Editor editor = getPrefs().edit();
		editor.putString(userId + "BIND_BLE_USER", "");
		editor.commit();
		return !hasBindBleUser();
	}

	// 获取绑定的蓝牙用户信息
	public String getBindBleUser() {
		int userId = BleFactory.getInstance().getCurrentUserId();
		String bindMessage = getPrefs().getString(userId + "BIND_BLE_USER", "");
		return bindMessage;
	}

	// 存储绑定的蓝牙设备地址
	public void setBindAddress(String address) {
		int userId = BleFactory.getInstance().getCurrentUserId();
		Editor editor = getPrefs().edit();
		editor.putString(userId + "SYNC_BLE_BIND_BLEMAC", address);
		Log.debug(TAG, "setSyncBleDataList flag:" + address);
		editor.commit();
	}

	/**
	 * Returns an empty string when no address was stored for the current user.
	 */
	public String getBindAddress() {
		int userId = BleFactory.getInstance().getCurrentUserId();
		String address = getPrefs().getString(userId + "SYNC_BLE_BIND_BLEMAC",
				"");
		return address;
	}

	// 存储和蛋白质脂肪一起显示的状态
	public void setShowProteinVisfat(Boolean isShow) {
		int userId = BleFactory.getInstance().getCurrentUserId();
		Editor editor = getPrefs().edit();
		editor.putBoolean(userId + "IS_SHOWN_PROTEIN_AND_VISFAT", isShow);
		editor.commit();
	}

}
