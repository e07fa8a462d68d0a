/*
 * Acts as the single process-wide entry point of the BLE layer. setup stores the application
 * context and bridge, creates the three receivers and reads the app key and secret from manifest
 * meta-data. initSdk then checks those values, starts device recognition on a background thread,
 * picks a client for the detected SDK type and wires the request queue, scanner and broadcast
 * receivers through initConnection. Connection events return through notifyBleConnectResult, which
 * updates the client's connection state and the auto-reconnect flag, and dispatchResponse passes
 * them on to registered callbacks and the bridge. Static fields hold the context, the connected
 * device's name and MAC, the callback list and the device-info list shared with the recognition
 * task.
 */
package com.fenvatia.blesdk.framewrok.core;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.fenvatia.blesdk.bluetooh.BleBussinessDataSyncManager;
import com.fenvatia.blesdk.bluetooh.BleUtils;
import com.fenvatia.blesdk.bluetooh.bean.BleProductInfo;
import com.fenvatia.blesdk.bluetooh.bean.BleScanResult;
import com.fenvatia.blesdk.bluetooh.bean.DissConnectType;
import com.fenvatia.blesdk.boardcast.ScreenInfoReceiver;
import com.fenvatia.blesdk.common.AppStatus;
import com.fenvatia.blesdk.common.BlePreference;
import com.fenvatia.blesdk.external.BLESDK;
import com.fenvatia.blesdk.external.BleBussinessDataCallback;
import com.fenvatia.blesdk.external.BleResponse;
import com.fenvatia.blesdk.external.BleResponse.BleResponseCode;
import com.fenvatia.blesdk.external.BleSyncDataListener;
import com.fenvatia.blesdk.external.BleUserBase;
import com.fenvatia.blesdk.external.IBluetoothAppBridge;
import com.fenvatia.blesdk.framewrok.core.AbstractClientBle.ConnState;
import com.fenvatia.blesdk.log.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 蓝牙底层（广播扫描及连接操作）
 *
 */

public final class BleFactory implements BleConnectBroadcastAdapter {

    /** 业务代理 */
    private IBluetoothAppBridge appBridge;
    /**
     *
     * 业务数据回调(广播通知数据，主要用于安卓广播弱通知)
     */
    private static CopyOnWriteArrayList<BleBussinessDataCallback> callbacks;

    /**
     * 开关机重连处理
     */
    private BluetoothStateReceiver stateReceiver;

    /**
     * ble系列操作广播..
     */
    private BleBroadcastReceiver bleReceiver;

    /**
     * Created in setup; initSdk and destroy call it without a null check, so setup must run before
     * either.
     */
    private ScreenInfoReceiver screenReceiver;
    /** application上下文 */
    public static Context appContext;

    /**
     * Taken from the client in initSdk and left null for non-Android SDK types, in which case
     * isBluetoothEnabled returns false and BluetoothStateReceiver ignores every broadcast.
     */
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Only created when the detected SDK type is ANDROID; connect and isBluetoothOff guard against
     * null, while notifyBleConnectResult expects it non-null for events 1, 2, 4, 5, 7, 8, 9 and
     * 11.
     */
    private AbstractClientBle clientBle;
    private BleRequestQueue connectionManager;
    private BleScanner bleScanner = null;
    /**
     * Set together with the name on event 2 and reset to empty whenever connect starts a new scan.
     */
    private static String connectedDeviceMac = "";
    private static String connectedDeviceName = "";
    private BLESDK sdkType;
    // 程序启动的对应mainactivityname
    private static String mainActivityName;
    /**
     * Lets requestBluetoothEnable launch the enable dialog only once; the STATE_OFF branch of
     * BluetoothStateReceiver resets it to 0 so the dialog can be shown again.
     */
    private int connectAttempts;
    /**
     * 主线程handler
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Holds the user parsed from preferences by getBindUser, so the stored JSON is parsed at most
     * once per successful read; consulted only when the bridge has no current user.
     */
    private BleUserBase cachedUser;
    // CONNFAIL：绑定时不能重连
    private boolean autoReconnect = true;

    /**
     * 设备列表信息
     */
    static ArrayList<BleProductInfo> deviceInfoList = new ArrayList<BleProductInfo>();

    /**
     * Becomes true only at the end of a successful initSdk; every early return there leaves it
     * false.
     */
    private boolean readyFlag;

    private boolean syncEnabled;

    /**
     * Package-private so SyncStartTask can reach it; null until initConnection runs.
     */
    BleBussinessDataSyncManager dataSyncManager;

    /**
     * Package-private because DeviceRecognitionTask appends it to its request.
     */
    String appKey;

    /**
     * Stays null when the manifest has no meta-data, which makes initSdk return false.
     */
    private String appSecret;

    /**
     * Wiring order matters: the sync manager, the shared request queue and the scanner are all
     * bound to the same client before the broadcast receivers are registered.
     */
    protected void initConnection(AbstractClientBle clientBle) {
        // Drops callbacks left from an earlier session but keeps the list object created by setup.
        if (callbacks != null) {
            callbacks.clear();
        }
        dataSyncManager = new BleBussinessDataSyncManager(appContext);
        dataSyncManager.register();

        connectionManager = BleRequestQueue.getInstance(appContext);
        connectionManager.setBleClient(clientBle);

        bleScanner = new BleScanner();
        bleScanner.init(clientBle);
        try {
            // 广播
            BleBroadcastReceiver.setConnectAdapter(BleFactory.this);
            BleBroadcastReceiver.setScannerAdapter(bleScanner);

            // Both receivers are null only if setup was never called.
            if (bleReceiver != null) {
                bleReceiver.register(appContext);
            }

            if (stateReceiver != null) {
                stateReceiver.register();
            }

        } catch (Exception ex) {
            // A failure while wiring or registering is only logged; initialization continues and
            // the debug line below still runs.
            ex.printStackTrace();
        }
        Log.debug("BleFactory", "initBleConnect sdk: " + connectionManager + ":" + bleScanner);
    }

    /**
     * 加入全局静态变量
     *
     * @return
     */
    private static BleFactory createInstance() {
        // InstanceHolder is initialized by the JVM on first access, so the instance is built
        // lazily and exactly once.
        return InstanceHolder.instance;
    }

    /** 静态内部类初始化 */
    private static class InstanceHolder {
        private static BleFactory instance = new BleFactory();
    }

    private void startDeviceRecognition() {
        // A new thread is started on each call, so initSdk returns without waiting for the network
        // and deviceInfoList can be empty until the task finishes.
        Thread deviceRecognition = new Thread(new DeviceRecognitionTask(this));
        deviceRecognition.start();
    }

    /**
     * 返回appcontext
     *
     * @return
     */
    public static Context getContext() {
        return appContext;
    }

    /**
     * 返回当前连接上的蓝牙设备名称
     *
     * @return
     */
    public static String getConnectedDeviceName() {
        return connectedDeviceName;
    }

    /**
     * 返回当前连接上的蓝牙设备的mac地址
     *
     * @return
     */
    public static String getConnectedDeviceMac() {
        return connectedDeviceMac;
    }

    public boolean isReady() {
        return readyFlag;
    }

    /**
     * 后期每次操作直接通过此方法获取可以。
     *
     * @return AbstractClientBle
     */
    public AbstractClientBle getClientBle() {
        return clientBle;
    }

    public String getAppSecret() {
        // Falls back to a fixed default string when no secret was read from the manifest.
        return appSecret == null ? "APP_SECRET_PLACEHOLDER" : appSecret;
    }

    /**
     * 兼容用户未退出应用的情况下可以直接从内存中提取用户信息，否则从缓存配置文件中提取
     *
     * @return
     */
    public BleUserBase getBindUser() {
        // Lookup order is the bridge's current user, then the cached parsed user, then the JSON
        // stored in preferences; with no bridge it returns null before any of these.
        if(appBridge == null)
            return null;
        if (appBridge.getCurrentUser() != null) {
            return appBridge.getCurrentUser();
        }
        if(cachedUser != null){
            return cachedUser;
        }
        String bindBleUser = BlePreference.getInstance(appContext).getBindBleUser();
        if (bindBleUser != null) {
            try {
                // Malformed JSON is logged and leaves cachedUser null, so the next call retries
                // the parse.
                cachedUser = new BleUserBase(new JSONObject(bindBleUser));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return cachedUser;
    }

    /**
     * sdk初始化：检查appkey和context，识别设备，选择ble实现，注册广播
     */
    public boolean initSdk() {
        // Both credentials must be present; a missing app-key entry does not fail here, because
        // setup stores "0" for it (see setup).
        if (null != appKey && appSecret != null) {

        } else {
            android.util.Log.e("BleFactory", "appkey or appScrect is null,please check AndroidManifest.xml metadata......");
            return false;
        }

        // 1.判断注入的context是否为空
        if (appContext != null) {

        } else {
            android.util.Log.e("BleFactory", "applicationcontext is null,please check ClientBleFactory init(Context context) mothod......");
            return false;
        }

        // 开启线程去初始化数据
        startDeviceRecognition();

        // 2.sdk类型检查
        sdkType = BleUtils.detectSdkType(appContext);
        // An unsupported device is announced by an app-specific broadcast and leaves readyFlag
        // false.
        if (sdkType == BLESDK.NOT_SUPPORTED) {
            Intent intent = new Intent("com.fenvatia.blesdk.not_supported");
            appContext.sendBroadcast(intent);
            android.util.Log.d("BleFactory", "devices ble sdk not support......");
            return false;
        } else {
            Log.debug("BleFactory", "bleCreate sdk: " + sdkType);

            if (sdkType == BLESDK.ANDROID) {
                clientBle = new AndroidBleClient(appContext);
            }
            // For any other sdk type, clientBle stays null and initConnection still runs with it.
            if (clientBle != null) {
                bluetoothAdapter = clientBle.getBluetoothAdapter();
            }

            // Dereferenced without a check, so setup must have created the screen receiver.
            screenReceiver.registerScreenReceiver();
            initConnection(clientBle);
            setReady(true);
        }
        return true;
    }

    /**
     * sdk释放一切
     */
    public void destroy() {

        // Cleared first; disconnect with a service-destroy type also clears it, so event 5 will
        // not try to wake the screen for a reconnect.
        setAutoReconnect(false);
        // The result is ignored; the call is made only for its side effect of stopping the scan.
        isScannerBusy();
        disconnect(DissConnectType.DISSTYPE_SERVICEDESTORY);

        if (stateReceiver != null) {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered, for example after initSdk returned early; catching it lets the rest of
            // teardown run.
            try {
                stateReceiver.unregister();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        if (null != bleReceiver) {
            try {
                bleReceiver.unregister(appContext);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }

        if (connectionManager != null)
            connectionManager.clearPendingRequests();

        if (dataSyncManager != null) {
            dataSyncManager.unregister();
        }

        if (bleScanner != null) {
            bleScanner.unregisterListeners();
        }
        screenReceiver.unregisterScreenReceiver();
        // Leaves the list null only if it held callbacks, so addCallback has no effect until setup
        // creates a new list.
        clearCallbacks();
        Log.debug("BleFactory", "bleDestory ......");
    }

    /**
     * BleFactory
     *
     * @return
     */
    public static BleFactory getInstance() {
        // The lazy check is not synchronized; the holder class guarantees a single instance
        // regardless.
        if (instance == null) {
            instance = BleFactory.createInstance();
        }

        return instance;
    }

    private static BleFactory instance = null;

    /**
     * BleFactory
     *
     * @param context
     * @param uiBridge
     * @return
     */
    public BleFactory setup(Context context, IBluetoothAppBridge uiBridge) {
        // Must be called before initSdk, since the context, bridge, receivers and credentials are
        // all set here.
        appContext = context;
        this.appBridge = uiBridge;
        callbacks = new CopyOnWriteArrayList<BleBussinessDataCallback>();
        stateReceiver = new BluetoothStateReceiver(context);
        bleReceiver = new BleBroadcastReceiver();
        screenReceiver = new ScreenInfoReceiver(context);
        ApplicationInfo appInfo = null;
        try {
            appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // 获取对应的annotationkey
        if (appInfo != null && appInfo.metaData != null) {
            // Bundle.getInt returns 0 when the key is absent or not an int, so appKey becomes "0"
            // rather than null once a meta-data bundle exists.
            appKey = String.valueOf(appInfo.metaData.getInt("FENVATIA_APPKEY"));
            appSecret = appInfo.metaData.getString("FENVATIA_APPSECRET");
        }

        // Returns the static field, which is non-null only after getInstance has filled it.
        return instance;
    }

    /**
     * 判断scanner和connect状态
     *
     * @return
     *
     */
    public boolean isScannerBusy() {
        // Stops any running scan and returns the scanner's result from doing so; false when no
        // scanner exists yet.
        return bleScanner == null ? false : bleScanner.stopScan();
    }

    public void setAutoReconnect(boolean autoReconnect) {
        this.autoReconnect = autoReconnect;
    }
    /**
     * BleBroadcastReceiver
     *
     * @param dissType
     */
    public void disconnect(DissConnectType dissType) {
        // 网络超时情况下不能取消重连
        if (dissType != DissConnectType.DISSTYPE_TIMEOUT) {
            setAutoReconnect(false);
        }
        if (connectionManager != null) {
            // 服务问题
            connectionManager.forwardState(dissType.getVal());
            Log.verbose("BleFactory", "dissConnect dissType：" + dissType);
        }
    }

    /**
     * BleFactory
     *
     * @return
     */
    public boolean isBluetoothEnabled() {
        if (bluetoothAdapter != null) {
            return bluetoothAdapter.isEnabled();
        }
        return false;
    }

    /**
     * 熄屏
     *
     * @param pTimeout
     */
    public void sendScreenOff(int pTimeout) {
        // The intent goes straight to the receiver's onReceive rather than being broadcast, so it
        // runs synchronously on the caller's thread and no other receiver sees it.
        if (screenReceiver != null) {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.APP_SCREEN_OFF");
            intent.putExtra("delayTime", pTimeout);
            intent.putExtra("from", 1);
            screenReceiver.onReceive(appContext, intent);
        }
    }

    /**
     * 亮屏
     *
     * @param pTimeout
     */
    public void wakeScreen(int pTimeout) {
        // The local holds the result of isMainActivityOn, so the screen is woken only when the
        // main-activity check passes and ScreenInfoReceiver records the screen as on.
        boolean isAppInBackground = isMainActivityOn();
        if (screenReceiver != null && isAppInBackground) {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.APP_SCREEN_ON");
            intent.putExtra("sleeptime", pTimeout);
            screenReceiver.onReceive(appContext, intent);
        }
    }

    /**
     * 保存绑定的用户信息
     *
     * @param userJson
     */
    public void saveBindUser(String userJson) {
        BlePreference.getInstance(appContext).setBindBleUser(userJson);
    }

    /**
     * 同步业务数据
     *
     * @param keys
     * @param listener
     */
    public void syncData(String[] keys, BleSyncDataListener listener) {
        if (dataSyncManager != null) {
            dataSyncManager.syncData(keys, listener);
        }
    }

    /**
     * 根据设备名称查找设备信息
     *
     * @param deviceName
     * @return
     */
    public BleProductInfo findProductInfo(String deviceName) {
        // Linear search over the list filled by DeviceRecognitionTask using an exact name match;
        // the first match wins, and a null or empty name or no match gives null.
        if (deviceName != null && deviceName.length() > 0) {
            for (BleProductInfo info : deviceInfoList) {
                if (info.getDeviceName().equals(deviceName)) {
                    return info;
                }
            }
        }
        return null;
    }

    /**
     * 删除同步数据
     *
     * @param keys
     */
    public void removeSyncData(String[] keys) {
        if (dataSyncManager != null) {
            dataSyncManager.removeSyncData(keys);
        }
    }

    public void setReady(boolean ready) {
        this.readyFlag = ready;
    }

    /**
     * 根据设备名称获取产品名称
     *
     * @param deviceName
     * @return
     */
    public String getProductName(String deviceName) {
        // Same search as findProductInfo, returning only the product name.
        if (deviceName != null && deviceName.length() > 0) {
            for (BleProductInfo info : deviceInfoList) {
                if (info.getDeviceName().equals(deviceName)) {
                    return info.getProductName();
                }
            }
        }
        return null;
    }

    /**
     * 请求打开蓝牙
     *
     * @param context
     * @return
     */
    public final boolean requestBluetoothEnable(Activity context) {
        // Returns true whenever Bluetooth is off, even after the first request, when the dialog is
        // not launched again; request code 1 identifies the result in onActivityResult.
        if (context == null) {
            return false;
        } else if (BleFactory.getInstance().isBluetoothOff()) {
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            if (connectAttempts == 0) {
                ++connectAttempts;
                context.startActivityForResult(intent, 1);
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * 添加业务请求数据回调
     *
     * @param callback
     */
    public void addCallback(BleBussinessDataCallback callback) {
        // Duplicates are skipped, and the call does nothing once clearCallbacks has set the list
        // to null.
        if (callbacks != null) {
            if (!callbacks.contains(callback)) {
                callbacks.add(callback);
            }
        }

    }

    /**
     * 清空业务请求数据回调
     */
    public void clearCallbacks() {
        // The list is set to null only when it was non-empty; an empty list is kept.
        if (callbacks != null && callbacks.size() > 0) {
            callbacks.clear();
            callbacks = null;
        }
    }

    /**
     * 删除业务请求数据回调
     *
     * @param callback
     */
    public void removeCallback(BleBussinessDataCallback callback) {
        if (callbacks != null) {
            if (callbacks.contains(callback)) {
                callbacks.remove(callback);
            }
        }
    }

    /**
     * 带蓝牙开关策略性质的connect
     */
    public synchronized void connect() {
        // Synchronized so that two concurrent calls cannot both start a scan. It enables
        // auto-reconnect, returns early while the client is connected or connecting, and otherwise
        // clears the remembered device and scans if the scanner allows it; before initSdk nothing
        // beyond the flag change happens.
        Log.debug("BleFactory", "bleconnect:" + connectionManager);
        setAutoReconnect(true);
        // 检查连接状态(获取)
        if (clientBle != null) {
            if (clientBle.getConnState() == ConnState.CONNED || clientBle.getConnState() == ConnState.CONNING) {
                return;
            }
            if (connectionManager != null) {
                Log.debug("BleFactory", "Constant.isNeedAutoStarScanner && bleScanner.prepareScan():" + bleScanner.canScan());
                if (bleScanner.canScan()) {
                    connectedDeviceMac = "";
                    connectedDeviceName = "";
                    bleScanner.startScan();
                }
            }

        }
    }

    /**
     * 连接结果通知
     *
     * @param what
     *            事件类型
     * @param msg
     */
    @Override
    public void notifyBleConnectResult(int what, BleScanResult msg) {
        // Each handled event code is forwarded under the same number to dispatchResponse, except 0
        // and 8, which are not dispatched, and 3, which is dispatched later on the main thread.
        // Codes 6, 10 and 15 fall to default here, although dispatchResponse handles them when
        // called directly.
        switch (what) {

            case 0:
                 // With Bluetooth back on, a reconnect through wakeScreen is attempted only while
                 // the app is in the foreground.
                 if (AppStatus.isForeground) {
                 setAutoReconnect(true);
                 wakeScreen(2000);
                 Log.debug("BleFactory", "ble is on ,reconnect service! ");
                 } else {
                 Log.debug("BleFactory", "ble is on ,is background! ");
                 }
                break;

            case 1:
                Log.debug("BleFactory", "ble connect fail ,not supported!");
                dispatchResponse(1, msg);
                clientBle.setConnState(ConnState.CONNFAIL);
                break;

            case 2:
                Log.debug("BleFactory", "Ble connected >> " + msg.getBleName() + "  RSSI " + msg.getBleRssi());
                // The client records the device before callbacks run, and the MAC and name are
                // updated after dispatch.
                clientBle.setCurrentDevice(msg);
                dispatchResponse(2, msg);
                connectedDeviceMac = msg.getBleAddr();
                connectedDeviceName = msg.getBleName();
                setAutoReconnect(true);
                break;

            case 3:
                // 读数据
                Log.debug("BleFactory", "ble connect work ,read data >> " + (msg != null ? msg.getResult() : " no data"));
                // 在主线程分发读取的数据
                ReadDataDispatcher readDataTask = new ReadDataDispatcher(appContext, msg);
                // Posting to the main-looper handler makes read callbacks run on the UI thread
                // through ReadDataDispatcher, which dispatches event 3.
                getHandler().post(readDataTask);
                break;

            case 4:
                // 写数据
                Log.debug("BleFactory", "ble connect work ,wirte data! ");
                clientBle.setConnectStarted(true);
                clientBle.setConnState(ConnState.CONNED);
                dispatchResponse(4, msg);
                break;

            case 5:
                dispatchResponse(5, msg);
                clientBle.setConnState(ConnState.CONNFAIL);
                // A reconnect is attempted only if no non-timeout disconnect or binding failure
                // has cleared autoReconnect and the app is in the foreground.
                if (autoReconnect && AppStatus.isForeground) {
                    wakeScreen(2000);
                    Log.debug("BleFactory", "ble disconnect !reconnect reconnect isconnect:" + clientBle.getConnState());
                }
                break;

            case 7:
                Log.debug("BleFactory", "ble discover service! ");
                clientBle.setConnectStarted(true);
                clientBle.setConnState(ConnState.CONNED);
                dispatchResponse(7, msg);
                break;

            case 8:
                // 如果支持ymdata模式
                Log.debug("BleFactory", "ble connect fail ,ymeng data report!");
                // Marks the attempt as failed without notifying any callback.
                clientBle.setConnectStarted(false);
                clientBle.setConnState(ConnState.CONNFAIL);
                break;

            case 9:
                Log.debug("BleFactory", "ble connect error/abnormal!");
                dispatchResponse(9, msg);
                clientBle.setConnectStarted(false);
                // 连接状态变换
                clientBle.setConnState(ConnState.CONNFAIL);
                break;

            case 11:
                dispatchResponse(11, msg);
                // 连接状态变换
                clientBle.setConnState(ConnState.CONNFAIL);
                // 绑定失败的情况
                autoReconnect = false;
                break;

            default:
                break;
        }
    }

    /**
     * 分发response，主要用于提供外部使用，未来慢慢调用自己内部的逻辑
     *
     * @param event
     * @param msg
     */
    public void dispatchResponse(int event, BleScanResult msg) {
        // The field is copied to a local first, so clearCallbacks setting it to null during
        // dispatch cannot cause a null dereference here; the list is also locked for the whole
        // loop.
        CopyOnWriteArrayList<BleBussinessDataCallback> currentCallbacks = callbacks;
        if (currentCallbacks != null) {
            synchronized (currentCallbacks) {
                if (currentCallbacks.size() > 0) {
                    for (BleBussinessDataCallback response : currentCallbacks) {
                        // Each callback gets its own newly built BleResponse; event 7 only logs,
                        // and unknown codes send nothing to callbacks.
                        switch (event) {
                            case 1:
                                BleResponse errorResponse = new BleResponse();
                                errorResponse.setCode(BleResponseCode.NOSUPPORT);
                                response.onResponse(errorResponse);
                                break;
                            case 2:
                                // call status内部消息推送
                                BleResponse connectedResponse = new BleResponse(msg);
                                connectedResponse.setCode(BleResponseCode.CONNECTED);
                                response.onResponse(connectedResponse);
                                Log.debug("BleFactory", "ble connected!listeren：" + response);
                                break;

                            case 3:
                                // 蓝牙建立起来; 读数据
                                BleResponse readResponse = new BleResponse(msg);
                                readResponse.setCode(BleResponseCode.SUCCESS);
                                response.onResponse(readResponse);
                                break;

                            case 5:
                            case 9:
                                // ble发生异常，界面置为终止状态
                                BleResponse disconnectResponse = new BleResponse(msg);
                                disconnectResponse.setCode(BleResponseCode.DISCONNECT);
                                response.onResponse(disconnectResponse);
                                break;

                            case 6:
                                BleResponse foundResponse = new BleResponse(msg);
                                foundResponse.setCode(BleResponseCode.FOUNDDEVICES);
                                response.onResponse(foundResponse);
                                break;

                            case 7:
                                Log.debug("BleFactory", "ble discover!");
                                break;

                            case 15:
                                BleResponse connectResponse = new BleResponse(msg);
                                connectResponse.setCode(BleResponseCode.BLEGATTSUCCESS);
                                response.onResponse(connectResponse);
                                break;

                            case 10:
                                BleResponse failResponse = new BleResponse(msg);
                                failResponse.setCode(BleResponseCode.FAIL);
                                response.onResponse(failResponse);
                                break;
                            case 11:
                                // 蓝牙手机关闭
                                BleResponse disconnectOffResponse = new BleResponse(msg);
                                disconnectOffResponse.setCode(BleResponseCode.BLEOFF);
                                response.onResponse(disconnectOffResponse);
                                break;

                            default:
                                break;
                        }
                    }
                }
            }
        }

        // 使用代理模式新增ble状态的接口
        if (appBridge != null) {
            BleResponse currenResponse = null;
            if (msg != null)
                currenResponse = new BleResponse(msg);
            else
                currenResponse = new BleResponse();
            appBridge.notifyMessage(event, currenResponse);
        }
    }

    /**
     * 应用在后台时熄屏
     *
     * @param pTimeout
     */
    public void sendScreenOffIfBackground(int pTimeout) {
        // Here "background" means isAppInForeground is true and the screen is recorded as off.
        boolean isAppInBackground = isAppInBackground();
        if (isAppInBackground) {
            sendScreenOff(pTimeout);
        }
    }

    /**
     * 界面是否在后台或者锁屏 pass oom锁屏亮屏
     *
     * @return
     */
    public boolean isMainActivityForeground() {
        String packageName = appContext.getPackageName();
        ActivityManager am = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the top task is fetched, and its top activity's class name is compared below.
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = am.getRunningTasks(1);
        // 调试时使用
        String classnamepath = null;
        if (null != runningTaskInfos)
            classnamepath = runningTaskInfos.get(0).topActivity.getClassName();

        if (mainActivityName != null) {
            // Because && binds tighter than ||, the result is true for a class in the app's
            // package whose name contains mainActivityName, or for any class containing either
            // dialog name; for example "com.app.MainActivity" with package "com.app" and name
            // "MainActivity" passes.
            if (classnamepath != null
                    && (classnamepath.startsWith(packageName) && classnamepath.contains(mainActivityName) || classnamepath.contains("UpdateDialogActivity") || classnamepath
                    .contains("RequestPermissionActivity"))) {
                Log.debug("BleFactory", "ismainActivity....");
                return true;
            } else {
                // The value is only logged; this branch always returns false.
                boolean ishome = isAppInForeground();
                Log.debug("BleFactory", "ismainActivity....mainActivity:" + mainActivityName + " ishome:" + ishome + " ison:" + ScreenInfoReceiver.screenOn
                        + " classnamepath:" + classnamepath);
                return false;
            }
        } else {
            boolean ishome = isAppInForeground();
            Log.debug("BleFactory", "ismainActivity....ishome:" + ishome);
            // With no main activity name set, the result is the negation of isAppInForeground.
            return ishome ? false : true;
        }

    }

    /**
     * 应用进程存在且其importance不是前台时返回true
     *
     * @return
     */
    public boolean isAppInForeground() {
        // Returns true only when the app's process is found and its importance is not
        // IMPORTANCE_FOREGROUND; a foreground process, no matching process or a null list all give
        // false.
        ActivityManager am = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
        if (list != null) {
            for (ActivityManager.RunningAppProcessInfo rapi : list) {
                if (rapi.processName.equals(getContext().getPackageName())) {
                    if (rapi.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        return true;
                    } else {
                        return false;
                    }
                }

            }

        }
        return false;
    }

    public boolean isMainActivityOn() {
        return isMainActivityForeground() && ScreenInfoReceiver.screenOn;
    }

    /**
     * BleFactory
     *
     * @return
     */
    public boolean isAppInBackground() {
        // Same expression as isScreenOffInBackground.
        return isAppInForeground() && !ScreenInfoReceiver.screenOn;
    }

    public boolean isScreenOffInBackground() {
        return isAppInForeground() && !ScreenInfoReceiver.screenOn;
    }

    /**
     * BleScanner
     *
     * @return
     */
    public boolean isBluetoothOff() {
        // False when no client exists, so requestBluetoothEnable never prompts before initSdk.
        if (clientBle != null && !clientBle.adapterEnabled()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 开始同步数据
     */
    public void startSync() {
        // Runs the sync manager's global-setting handler on a new thread for each call.
        if (dataSyncManager != null) {
            Thread syncDataBussThread = new Thread(new SyncStartTask(this));
            syncDataBussThread.start();
        }
    }

    /**
     * 返回主线程
     *
     * @return
     */
    public Handler getHandler() {
        return mainHandler;
    }

    /**
     * 获取userid
     *
     * @return
     */
    public int getCurrentUserId() {
        // Requires both the bridge and its current user to be non-null.
        return appBridge.getCurrentUser().getUserId();
    }

    /**
     * 获取appkey
     *
     * @return
     */
    public String getAppKey() {
        return appKey;
    }

    public boolean isDataSyncEnabled() {
        return syncEnabled;
    }

    /**
     * 指定mac地址
     *
     * @param targetValue
     */
    public void setTargetDevice(String targetValue) {
        // Asks the scanner to connect to the given address, then passes a null key array to
        // saveSyncData; the cast fixes which overload the null argument binds to.
        if (bleScanner != null) {
            bleScanner.connectAssignedBle(targetValue);
        }
        if (dataSyncManager != null)
            dataSyncManager.saveSyncData((String[]) null);
    }

    /** 开关状态适配器 (1.蓝牙开机状态->->2.断开连接【异常/超时断开】自动重连3.切换用户【解绑绑定】时断开服务) */
    final class BluetoothStateReceiver extends BroadcastReceiver {

        /**
         * Registration and unregistration go through this context rather than the one passed to
         * onReceive.
         */
        private Context receiverContext;

        public BluetoothStateReceiver(Context pContext) {
            receiverContext = pContext;
        }

        /** 注册注销广播 */
        @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
        public void register() {
            // Listens for adapter state changes and, above ICE_CREAM_SANDWICH, device UUID
            // results.
            IntentFilter mFilter = new IntentFilter();
            // 系统蓝牙广播
            mFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                mFilter.addAction(BluetoothDevice.ACTION_UUID);
            }
            receiverContext.registerReceiver(BluetoothStateReceiver.this, mFilter);
        }

        /** 注销广播 */
        public void unregister() {
            // Throws IllegalArgumentException if the receiver is not registered; destroy catches
            // it.
            receiverContext.unregisterReceiver(BluetoothStateReceiver.this);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // UUID broadcasts carry no EXTRA_STATE, so getInt returns 0, which matches neither
            // STATE_ON (12) nor STATE_OFF (10), and those broadcasts fall through.
            int state = intent.getExtras().getInt(BluetoothAdapter.EXTRA_STATE);
            // Broadcasts are ignored until initSdk has obtained an adapter.
            if (null == bluetoothAdapter)
                return;
            if (state == BluetoothAdapter.STATE_ON) {
                context.sendBroadcast(new Intent("com.fenvatia.blesdk.on"));
                Log.debug("BleFactory", "broadcast bluetoothadapter on");

            } else if (state == BluetoothAdapter.STATE_OFF) {
                Log.debug("BleFactory", "broadcast bluetoothadapter off");
                // 通知broadcast
                context.sendBroadcast(new Intent("com.fenvatia.blesdk.off"));
                // 停止扫描
                if (bleScanner != null) {
                    bleScanner.stopScan();
                }
                // 通知control
                BleFactory.getInstance().sendScreenOff(0);
                // Reset so that the next requestBluetoothEnable call can show the enable dialog
                // again.
                connectAttempts = 0;
            }
        }
    }

    /**
     *
     * 读取数据分发任务
     */

    public class ReadDataDispatcher implements Runnable {

        private BleScanResult result;

        public ReadDataDispatcher(Context context, BleScanResult msg) {
            this.result = msg;
        }

        @Override
        public void run() {
            // Read data is dispatched only while a client exists.
            if (clientBle != null) {
                BleFactory.getInstance().dispatchResponse(3, result);
            }
        }

    }

}
