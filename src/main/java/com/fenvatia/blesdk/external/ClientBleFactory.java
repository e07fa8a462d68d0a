/*
 * Acts as the app-facing entry to the BLE SDK: it forwards scanning, connection, screen-timer and
 * sync calls to the BleFactory singleton. It receives connection events back through
 * IBluetoothAppBridge.notifyMessage. init must run first, because it stores the context that
 * Logout uses and registers this object with BleFactory as the bridge. Incoming status numbers
 * update the shared static isConnected flag and are turned into BleResponseCode values for every
 * registered BleBussinessDataCallback. The current user profile is kept here and also saved
 * through BleFactory as JSON.
 */
package com.fenvatia.blesdk.external;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.fenvatia.blesdk.bluetooh.bean.DissConnectType;
import com.fenvatia.blesdk.common.BlePreference;
import com.fenvatia.blesdk.external.BleResponse.BleResponseCode;
import com.fenvatia.blesdk.framewrok.core.BleFactory;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 客户端 Ble工厂类
 */
public class ClientBleFactory implements IBluetoothAppBridge{

    private final static String TAG = "ClientBleFactory";
    /**
     * Public and static; written by notifyBleConnectListener and Logout, and any code can read or
     * overwrite it.
     */
    public static boolean isConnected = false;
    private Context mContext;
    private BleUserBase currentuser;

    private static ClientBleFactory instance;
    /**
     * Static, but assigned in the constructor, so each new ClientBleFactory replaces the list and
     * drops listeners registered earlier.
     */
    private static CopyOnWriteArrayList<BleBussinessDataCallback> businessListeners;


    public ClientBleFactory() {
        businessListeners = new CopyOnWriteArrayList<BleBussinessDataCallback>();
    }

    private static ClientBleFactory getBleFactoryInstance(){
        return SingletonFactory.instance;
    }

    /**
     * Delegates to the holder class, whose static field is built once when SingletonFactory is
     * first loaded; the instance field only caches that object.
     */
    public static ClientBleFactory getInstance() {
        if (instance == null) {
            instance = getBleFactoryInstance();
        }
        return instance;
    }
    /**
     * app退出时调用该方法,释放资源
     */

    public void Logout(){
        BleFactory.getInstance().isScannerBusy();
        BleFactory.getInstance().disconnect(DissConnectType.DISSTYPE_LOGOUT);

        //删除绑定用户信息
        BlePreference mBlePre = BlePreference.getInstance(mContext);
        if (!mBlePre.delBindBleUser()) {
            Log.d("", "logout del bleuser fail!");
        }
        ClientBleFactory.isConnected = false;
    }

    /**
     * 添加蓝牙业务数据监听器
     */
    public void addBleBusinessListener(BleBussinessDataCallback callback) {
        if (businessListeners != null) {
            if (!businessListeners.contains(callback)) {
                businessListeners.add(callback);
            }
        }
    }

    public final boolean askOpenBlue(Activity act) {

       return BleFactory.getInstance().requestBluetoothEnable(act);
    }

    /**
     * 清除蓝牙业务状态监听器
     */
    public void clearBleBusinessListener() {
        if (businessListeners != null) {
            if (businessListeners.size() > 0) {
                businessListeners.clear();
            }
        }
    }
    /**
     * With no user set, a new default BleUserBase is returned on each call and is not stored, so
     * changes made to it are lost.
     */
    @Override
    public BleUserBase getCurrentUser() {
        if(currentuser == null){
            return new BleUserBase();
        }else{
             return currentuser;
        }
    }

    public String getDeviceDetailByName(String name){
       return BleFactory.getInstance().getProductName(name);
    }

    public String getDevicesAddress(){
        return BleFactory.getConnectedDeviceMac();
    }

    public String getDevicesName(){
        return BleFactory.getConnectedDeviceName();
    }

    /**
     * 获取handler
     */
    public Handler getHandler() {
        return BleFactory.getInstance().getHandler();
    }

    /**
     * 获取sdk接入需要的AppSecret
     */
    public String getFenvatia_appScrect() {
        return BleFactory.getInstance().getAppSecret();
    }

    /**
     * 获取sdk接入需要的appkey
     */
    public String getFenvatia_appkey() {
        return BleFactory.getInstance().getAppKey();
    }

    /**
     * 完成sdk相关初始化工作
     */
    public boolean init(Context ctx) {
        mContext = ctx;
        boolean flag = BleFactory.getInstance().setup(mContext,this).initSdk();
        return flag;
    }

    /**
     * 开启自动尝试连接服务
     */
    public void isAuto() {
        BleFactory.getInstance().isReady();
    }

    public boolean isBackground(){

       return BleFactory.getInstance().isScreenOffInBackground();

    }

    /**
     * 是否已经开启了蓝牙
     */
    public boolean isBleOpen() {
       return BleFactory.getInstance().isBluetoothEnabled();
    }

    /**
     * 返回Main activity 运行情况
     */
    public boolean isRunning() {
        return BleFactory.getInstance().isMainActivityOn();
    }

    /**
     * 将蓝牙连接状态 通知到 上层监听器
     */
    public void notifyBleConnectListener(int status, BleResponse mBleResponse) {
        // isConnected is updated before the listener loop, so it changes even with no listeners:
        // 2, 3 and 7 set it, 1, 5, 9 and 11 clear it, and other statuses leave it.
        if (status == 2 || status == 3 || status == 7) {
            ClientBleFactory.isConnected = true;
        } else if (status == 1 || status == 5 || status == 9 || status == 11) {
            ClientBleFactory.isConnected = false;
        }

        // The same BleResponse instance receives its code and is passed to each listener in turn.
        if (businessListeners != null && businessListeners.size() > 0) {
            synchronized (businessListeners) {
                for (BleBussinessDataCallback callback : businessListeners) {
                    // Statuses 7 and 9 only adjust isConnected and are not forwarded. Statuses 6,
                    // 10, 12, 13 and 15 are forwarded without touching isConnected, and unlisted
                    // statuses are dropped. For example, status 5 sets code DISCONNECT and calls
                    // onResponse on each listener.
                    switch (status) {
                        case 2:
                            mBleResponse.setCode(BleResponseCode.CONNECTED);
                            callback.onResponse(mBleResponse);
                            ClientBleFactory.isConnected = true;
                            break;
                        case 5:
                            mBleResponse.setCode(BleResponseCode.DISCONNECT);
                            callback.onResponse(mBleResponse);
                            isConnected = false;

                            break;
                        case 3:
                            mBleResponse.setCode(BleResponseCode.SUCCESS);
                            callback.onResponse(mBleResponse);
                            ClientBleFactory.isConnected = true;
                            break;

                        case 1:
                            mBleResponse.setCode(BleResponseCode.NOSUPPORT);
                            callback.onResponse(mBleResponse);
                            ClientBleFactory.isConnected = false;
                            break;
                        case 7: // 服务已发现

                            Log.d(TAG,"ble discover!");
                            ClientBleFactory.isConnected = true;

                            break;
                        case 6:
                            mBleResponse.setCode(BleResponseCode.FOUNDDEVICES);
                            callback.onResponse(mBleResponse);

                            break;
                        case 9:
                            ClientBleFactory.isConnected = false;

                            break;
                        case 11:
                            mBleResponse.setCode(BleResponseCode.BLEOFF);
                            callback.onResponse(mBleResponse);
                            isConnected = false;
                            break;
                        case 10:
                            mBleResponse.setCode(BleResponseCode.FAIL);
                            callback.onResponse(mBleResponse);
                            break;
                        case 12:
                            mBleResponse.setCode(BleResponseCode.STARTCONN);
                            callback.onResponse(mBleResponse);
                            break;

                        case 13:
                            mBleResponse.setCode(BleResponseCode.STARTSCANNER);
                            callback.onResponse(mBleResponse);
                            break;

                        case 15:
                            mBleResponse.setCode(BleResponseCode.BLEGATTSUCCESS);
                            callback.onResponse(mBleResponse);
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }
    /**
     * Bridge entry point called by BleFactory; every event goes through notifyBleConnectListener.
     */
    @Override
    public void notifyMessage(int status, BleResponse mBleResponse) {
        notifyBleConnectListener(status, mBleResponse);
    }

    /**
     * 移除蓝牙业务监听器
     */
    public void removeBleBusinessListener(BleBussinessDataCallback callback) {
        if (businessListeners != null) {
            if (businessListeners.contains(callback)) {
                businessListeners.remove(callback);
            }
        }
    }

    /**
     * 配置是否需要自动连接蓝牙机制
     */
    public void setAutoConn(boolean flag) {
        BleFactory.getInstance().setAutoReconnect(flag);
    }

    /**
     * @param bleUser
     * 设置蓝牙用户信息
     */
    public void setCurrentuser(BleUserBase bleUser) {
        this.currentuser = bleUser;
        BleFactory.getInstance().saveBindUser(bleUser.getBleUserBaseJSON());
    }

    /**
     *开始连接 指定蓝牙
     */
    public void startConnAssignBle(String address) {

        BleFactory.getInstance().setTargetDevice(address);
    }

    /**
     * wakeScreen(0) is called only when requestBluetoothEnable returns false for the given
     * activity.
     */
    public void startConnTimer(Activity act){
        if (!askOpenBlue(act)) {
            BleFactory.getInstance().wakeScreen(0);
        }
    }

    public  void startLogoutTimer(){

        BleFactory.getInstance().sendScreenOff(0);

    }
    public void startdissConnTimer(int paramScreenOff){


        BleFactory.getInstance().sendScreenOffIfBackground(paramScreenOff);

    }



    /**
     * @param action 下放的请求
     *               开始数据传输
     */
    public void syncBledataToDevices(String[] action, BleSyncDataListener listener) {
        BleFactory.getInstance().syncData(action,listener);
    }

    /**
     * 开始同步全局配置
     */
    public void syncGlobalSettingToWeight() {
        BleFactory.getInstance().startSync();
    }

    /**
     * @param action 下放的请求
     *               同步用户到设备
     */
    public void syncUserToDevices(String action[]) {
        BleFactory.getInstance().syncData(action, null);
    }

    /**
     * Holder class: the JVM initializes it on first access, so the single instance is created
     * lazily and only once, by class initialization.
     */
    private static class SingletonFactory {
        private static ClientBleFactory instance = new ClientBleFactory();
    }
}
