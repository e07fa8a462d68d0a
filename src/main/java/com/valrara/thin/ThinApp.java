/*
 * Application entry point that sets up crash capture, request handling, an image cache and
 * statistics, plus the messaging client, Bluetooth service and sharing SDK in the main or push
 * process. Its public static fields hold flags and values shared across the app. instance exposes
 * the running application, which the crash handler uses to reach the content resolver.
 */
package com.valrara.thin;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import androidx.multidex.MultiDex;

import cn.sharesdk.framework.ShareSDK;

import com.baidu.mobstat.StatService;
import com.valrara.thin.config.PathConfig;
import com.valrara.thin.config.PrefsHelper;
import com.valrara.thin.connection.KickedOfflineListener;
import com.valrara.thin.connection.RongMessageReceiver;
import com.valrara.thin.net.callback.RequestManager;
import com.valrara.thin.service.EmptyServiceConnection;
import com.valrara.thin.util.ContentSpanUtil;
import com.valrara.thin.util.image.BitmapCache;
import com.valrara.thin.util.os.AsyncTask;
import com.fenvatia.blesdk.external.ClientBleFactory;
import com.fenvatia.blesdk.framewrok.core.BluetoothService;
import com.fenvatia.blesdk.log.Log;

import io.rong.imlib.RongIMClient;

public class ThinApp extends Application {
    /**
     * Public and not final, so the BLE check in onCreate uses whatever value these hold at
     * startup; with 2 that branch runs.
     */
    public static int CONNECT_MODE_BLE = 2;
    public static int CONNECT_MODE_NONE = 1;

    public static boolean eventMode;
    public static boolean eventFirstDay;
    public static boolean fenvatiaUserBound;
    public static boolean eventLastDay;
    public static boolean visitorMode;
    public static boolean checkInMode;
    public static boolean weightUpdated;

    public static String applyPhone;
    public static String groupId;
    public static String applyStoreId;

    public static String applyName;
    public static String eventDay;
    public static int bluetoothState;

    public static ThinApp instance;

    /**
     * Matches this process id against the running processes and returns null when none match,
     * which makes both checks in onCreate false.
     */
    public static String getProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager
                .getRunningAppProcesses()) {

            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }

    private void initCrashHandler() {
        new SilentCrashHandler(this, this, PathConfig.logDir);
    }

    private void initCache() {
        // Memory percent is 0.2 and disk caching is off, so cached bitmaps live only in memory.
        BitmapCache.Builder builder = new BitmapCache.Builder(this, ThinApp.class.getSimpleName());
        builder.setMemoryPercent(0.2f);
        builder.diskEnabled = false;
        cache = new BitmapCache(builder);
    }

    private void initStats() {
        StatService.setDebugOn(false);
        StatService.setAppChannel(this, "1", true);
        StatService.setOn(this, 16);
    }

    private void initLogging() {
        RequestManager.initialize(this);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installs multidex support as soon as the base context exists, before onCreate runs.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        StatService.setDebugOn(false);
        StatService.setAppKey("YOUR_BAIDU_STAT_APP_KEY");
        StatService.setStartType(true);
        StatService.autoTrace(this);
        super.onCreate();
        // Set before the crash handler is installed, because its report insert goes through
        // ThinApp.instance.
        instance = this;
        // Read before the BLE branch, which turns on full Bluetooth logging when this is true.
        PathConfig.enabled = PrefsHelper.getBoolean(instance, "pref_enable_tracing", false);
        initCrashHandler();
        initLogging();
        initCache();
        AsyncTask.init();
        ContentSpanUtil.init(this);

        // Messaging, Bluetooth and sharing setup run only in the app's main process or the
        // io.rong.push process, not in other processes of the app.
        if (getApplicationInfo().packageName.equals(getProcessName(getApplicationContext())) || "io.rong.push".equals(getProcessName(getApplicationContext()))) {
            RongIMClient.init(this);
            RongIMClient.setConnectionStatusListener(KickedOfflineListener.getInstance());
            RongIMClient.setOnReceiveMessageListener(RongMessageReceiver.getInstance());
            if (CONNECT_MODE_BLE == 0 || CONNECT_MODE_BLE == 2) {
                // BLE mode
                ClientBleFactory.getInstance().init(instance);
                ClientBleFactory.getInstance().setAutoConn(false);
                if (PathConfig.enabled) {
                    Log.setLogShow(Log.LoglevelType.ALL);
                }

                Intent bluetoothService = new Intent(this, BluetoothService.class);
                EmptyServiceConnection connection = new EmptyServiceConnection();
                // Binds with an empty connection and BIND_AUTO_CREATE, so the Bluetooth service is
                // created and stays up while the binding lasts.
                bindService(bluetoothService, connection, Context.BIND_AUTO_CREATE);
            }
            ShareSDK.initSDK(this);
        }
        initStats();
    }

    public BitmapCache getCache() {
        return cache;
    }

    private BitmapCache cache;
}
