/*
 * Builds the device report JSON and a stable device id. buildReportJson puts fixed type, channel
 * and version fields, model, OS release and IMEI into a one-item list, then adds the current time
 * and the id from getDeviceUuid, which is derived once and later read back from preferences.
 */
package com.valrara.thin.action;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.valrara.thin.ThinApp;
import com.valrara.thin.config.PrefsHelper;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 设备信息
 */
public class DeviceInfo {
	/**
	 * 组装上传设备信息
	 */
	public static String buildReportJson() {
		// Stays null, and null is returned, if building the JSON throws.
		String json = null;
		try {
			JSONObject object = new JSONObject();
			object.put("type", 1);
			object.put("channel", 1);
			object.put("ver", "3.0.8");
			object.put("device_model", Build.MODEL); // 设备型号
			object.put("os", Build.VERSION.RELEASE);
			/*Try to get imei*/
			String imei = null;
			try {
				// Reading the IMEI may throw, e.g. without phone-state permission; JSONObject.put
				// with null then removes the imei key.
				imei = ((TelephonyManager) ThinApp.instance.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
			} catch (Exception e) {
				e.printStackTrace();
			}
			object.put("imei", imei);
			
			JSONArray jsonArray = new JSONArray();
			jsonArray.put(object);
			
			JSONObject object2 = new JSONObject();
			object2.put("time", System.currentTimeMillis());
			object2.put("device", getDeviceUuid(ThinApp.instance));
			object2.put("list", jsonArray);
			
			json = object2.toString();
		} catch (Exception e) {}
		
		return json;
	}
	
	/**
	 * 获取设备唯一识别码
	 * @param context 上下文
	 */
	public static String getDeviceUuid(Context context) {
		UUID uuid = null;
		/*Get from prefs firstly*/
		String deviceUuid = PrefsHelper.getString(context, "prefs_device_id", null);
		// Only the first call derives an id; later calls parse the stored string, so the id lasts
		// until preferences are cleared.
		if (deviceUuid == null) {
			String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			try {
				// ANDROID_ID hashed to a name-based UUID is preferred; if it equals this fixed
				// value the telephony device id is hashed, and a random UUID is used when that is
				// null too.
				if (!"9774d56d682e549c".equals(androidId)) {
					uuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));
				} else {
					TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
					String deviceId = manager.getDeviceId();
					if (deviceId != null) {
						uuid = UUID.nameUUIDFromBytes(deviceId.getBytes("utf8"));
					} else {
						uuid = UUID.randomUUID();
					}
				}
			} catch (UnsupportedEncodingException e) {}
			// Storing the result makes even a random UUID permanent for this install.
			PrefsHelper.putString(context, "prefs_device_id", uuid == null? null : uuid.toString());
		} else {
			uuid = UUID.fromString(deviceUuid);
		}
		return uuid == null? null : uuid.toString();
	}
}
