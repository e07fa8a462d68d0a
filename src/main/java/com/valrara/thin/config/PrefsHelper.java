/*
 * Static helpers over SharedPreferences: typed reads and writes on the default preferences,
 * separate named files for logs and list request times, and the login, logout and splash image
 * records. Every write here goes through commit(), which writes synchronously and blocks the
 * caller until the value is stored. The Bluetooth state is not persisted and lives only in
 * ThinApp.bluetoothState. Logout clears the login keys first and then restarts SplashActivity in a
 * fresh task.
 */
package com.valrara.thin.config;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.valrara.thin.ThinApp;
import com.valrara.thin.activity.SplashActivity;

/**
 * 偏好设置读写，所有读写方法共用默认的 SharedPreferences
 */
public final class PrefsHelper {

    private static final String REQUEST_PREFS = "request_prefs";

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        // commit() writes to disk before returning, so a call made on the UI thread waits for the
        // write.
        prefs(context).edit().putString(key, value).commit();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).commit();
    }

    public static int getInt(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).commit();
    }

    public static long getLong(Context context, String key, long defValue) {
        return prefs(context).getLong(key, defValue);
    }

    public static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).commit();
    }

    /**
     * saveString, setBoolean and saveLong only delegate to the put methods and write to the same
     * default preferences.
     */
    public static void saveString(Context context, String key, String value) {
        putString(context, key, value);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        putBoolean(context, key, value);
    }

    public static void saveLong(Context context, String key, long value) {
        putLong(context, key, value);
    }

    /**
     * 顾客日志的偏好设置，每个 key 一份
     */
    public static SharedPreferences getLogPrefs(Context context, String key) {
        // Each key gets its own file named "log_" + key. For example, key "42" uses the file
        // "log_42", which is separate from the default preferences.
        return context.getSharedPreferences("log_" + key, Context.MODE_PRIVATE);
    }

    public static SharedPreferences getPreferences(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * 列表最近请求时间与页号
     */
    public static SharedPreferences getRequestPrefs(Context context) {
        // Request times are kept in their own file, so clearRequestPrefs wipes only them and
        // leaves the login keys untouched.
        return context.getSharedPreferences(REQUEST_PREFS, Context.MODE_PRIVATE);
    }

    public static long getRequestTime(Context context, String key, long defValue) {
        return getRequestPrefs(context).getLong(key, defValue);
    }

    public static void putRequestTime(Context context, String key, long time) {
        getRequestPrefs(context).edit().putLong(key, time).commit();
    }

    public static void clearRequestPrefs(Context context) {
        getRequestPrefs(context).edit().clear().commit();
    }

    /**
     * 蓝牙连接状态 1..4，MainFragment 读 ThinApp.bluetoothState
     */
    public static void setBluetoothState(Context context, int state) {
        // The context is not used. The value is held in memory only and is gone when the process
        // ends.
        ThinApp.bluetoothState = state;
    }

    public static int getBluetoothState(Context context) {
        return ThinApp.bluetoothState;
    }

    /**
     * 记录登录的帐号与用户，UserManager 从 prefs_uid 载入用户
     */
    public static void saveLogin(Context context, String phone, String uid) {
        // Both keys are written in one edit, so they are committed together.
        prefs(context).edit().putString("prefs_account", phone).putString("prefs_uid", uid).commit();
    }

    /**
     * 退出登录（kicked 为被挤下线），清除登录信息并回到登录页
     */
    public static void logout(Context context, boolean kicked) {
        // Removes the uid, token and master uid but keeps prefs_account. The keys are cleared
        // before SplashActivity starts, so it sees a logged-out state. NEW_TASK allows the start
        // from a non-activity context, and CLEAR_TASK finishes the activities already in the task.
        prefs(context).edit().remove("prefs_uid").remove("prefs_user_token").remove("prefs_user_master_uid").commit();
        context.startActivity(new Intent(context, SplashActivity.class).putExtra("login", true).putExtra("kick", kicked)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    /**
     * The update time, expiry and URL are committed together in a single edit.
     */
    public static void saveSplashImage(Context context, long updateTime, long expiredAt, String url) {
        prefs(context).edit().putLong("prefs_splash_update_time", updateTime)
                .putLong("prefs_splash_expired_at", expiredAt)
                .putString("prefs_splash_url", url).commit();
    }

    private PrefsHelper() {
    }
}
