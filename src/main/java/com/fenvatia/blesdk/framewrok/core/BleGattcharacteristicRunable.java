/*
 * Polls the connected client's discovered GATT services until both a write and a notify
 * characteristic are found, then reports success or failure through a callback. The constructor
 * picks 8-character UUID prefixes from product info looked up by device name. run, meant for a
 * background thread, searches every 100 ms for up to 10 seconds, storing matches on the client and
 * updating the protein preference on each pass. notifyResult can stop the loop from another thread
 * through the volatile active flag.
 */
package com.fenvatia.blesdk.framewrok.core;

import android.annotation.SuppressLint;

import com.fenvatia.blesdk.bluetooh.bean.BleProductInfo;
import com.fenvatia.blesdk.bluetooh.bean.BleScanResult;
import com.fenvatia.blesdk.common.BlePreference;
import com.fenvatia.blesdk.log.Log;

import java.util.ArrayList;

public class BleGattcharacteristicRunable implements Runnable {
    volatile boolean active = true;
    private long startTime = 0;
    private BleScanResult device = null;
    private boolean callbackEnabled = true;
    private BleGattcharacteristicCallBack callback;
    private AbstractClientBle client;
    //write
    public static String writeServiceUuid = "0000ffe5";
    public static String writeCharUuid = "0000ffe9";

    //read/notify
    public static String notifyServiceUuid = "0000ffe0";
    public static String notifyCharUuid = "0000ffe4";

    //蛋白肌肉读取通道
    public static String deviceInfoServiceUuid = "0000180a";
    public static String modelNumberCharUuid = "00002a24";

    public static interface BleGattcharacteristicCallBack {
        void getGattcharacteristicSuccess(BleScanResult result);
        void getGattcharacteristicFail(BleScanResult result);
    }

    public BleGattcharacteristicRunable(BleGattcharacteristicCallBack callback, BleScanResult result) {
        this.callback = callback;
        this.device = result;
        // Any exception, including one from a null result or a configured UUID shorter than 8
        // characters, falls back to the same defaults as a missing product.
        try {
            BleProductInfo info = BleFactory.getInstance().findProductInfo(result.getBleName());
            if (info != null) {
                // Only the first 8 characters of each configured UUID are kept; for example,
                // "0000ffe4-..." becomes "0000ffe4".
                writeServiceUuid = info.getWriteServiceUUID().substring(0, 8);
                writeCharUuid = info.getWriteFeaturesUUID().substring(0, 8);
                notifyServiceUuid = info.getReadServiceUUID().substring(0, 8);
                notifyCharUuid = info.getReadFeaturesUUID().substring(0, 8);
                Log.debug("BleGattcharacteristicRunable", "BleGattcharacteristicRunable get DeviceInfo and set charactuuid.....");
            } else {
                writeServiceUuid = "0000ffe5";
                writeCharUuid = "0000ffe9";
                notifyServiceUuid = "0000ffe0";
                notifyCharUuid = "0000ffe4";
            }
        } catch (Exception e) {
            writeServiceUuid = "0000ffe5";
            writeCharUuid = "0000ffe9";
            notifyServiceUuid = "0000ffe0";
            notifyCharUuid = "0000ffe4";
        }
    }

    @SuppressLint("DefaultLocale")
    protected GattCharacteristicWrapper findNotifyCharacteristic() {
        ArrayList<GattServiceWrapper> services = client.getServices(device.getBleAddr());
        if (services == null)
            return null;
        for (GattServiceWrapper service : services) {
            // Both strings are 8 characters, so contains succeeds here only on identical prefixes;
            // UUID.toString gives lowercase hex, and the comparison is case-sensitive.
            if (service.getUuid().toString().substring(0, 8).contains(notifyServiceUuid)) {
                for (GattCharacteristicWrapper thisChar : service.getCharacteristics()) {
                    if (thisChar.getUuid().toString().substring(0, 8).contains(notifyCharUuid)) {
                        client.setCharacteristic(thisChar);
                        return thisChar;
                    }
                }
            }
        }
        return null;
    }

    @SuppressLint("DefaultLocale")
    protected GattCharacteristicWrapper findWriteCharacteristic() {
        ArrayList<GattServiceWrapper> services = client.getServices(device.getBleAddr());
        if (services == null)
            return null;
        for (GattServiceWrapper service : services) {
            if (service.getUuid().toString().substring(0, 8).contains(writeServiceUuid)) {
                for (GattCharacteristicWrapper thisChar : service.getCharacteristics()) {
                    if (thisChar.getUuid().toString().substring(0, 8).contains(writeCharUuid)) {
                        // Stores the match on the client through setGatt; the notify lookup stores
                        // its match through setCharacteristic.
                        client.setGatt(thisChar);
                        return thisChar;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Sets the preference to true when the device info service contains the model number
     * characteristic. It sets false when the service list exists but lacks that pair, and leaves
     * the preference unchanged while services are still null.
     */
    protected void updateProteinVisfat(){
        ArrayList<GattServiceWrapper> services = client.getServices(device.getBleAddr());
        if (services == null)
            return;
        for (GattServiceWrapper service : services) {
            if (service.getUuid().toString().substring(0, 8).contains(deviceInfoServiceUuid)) {
                for (GattCharacteristicWrapper thisChar : service.getCharacteristics()) {
                    if (thisChar.getUuid().toString().substring(0, 8).contains(modelNumberCharUuid)){
                        if(BleFactory.getContext() != null){
                       	 BlePreference.getInstance(BleFactory.getContext()).setShowProteinVisfat(true);
                        }
                        return ;
                    }
                }
            }
        }

        if(BleFactory.getContext() != null){
       	 	BlePreference.getInstance(BleFactory.getContext()).setShowProteinVisfat(false);
        }
    }

    @Override
    public void run() {
    	
        try {
            client = BleFactory.getInstance().getClientBle();
            // Returns without any callback when there is no client, no device or the adapter is
            // off, so callers must not wait for a callback in these cases.
            if(client == null ||device == null)
                return ;

            if (!client.adapterEnabled()) {
                return;
            }

            startTime = System.currentTimeMillis();

            // Example: if services appear 2.5 s after start, about 25 passes sleep 100 ms each
            // before success. If they never appear, the first pass after 10,000 ms have elapsed
            // reports failure.
            while( active ) {
                GattCharacteristicWrapper characteristic = findWriteCharacteristic();
                GattCharacteristicWrapper notifyCharacteristic = findNotifyCharacteristic();
                //判断是否有蛋白的读取通道
                updateProteinVisfat();
                if ( characteristic == null || notifyCharacteristic == null ) {
                    if ( (System.currentTimeMillis() - startTime) > 10000 ) {
                        active = false;
                        if (callback != null && callbackEnabled) {
                            callback.getGattcharacteristicFail(device);
                        }
                        Log.debug("BleGattcharacteristicRunable", "bleclient getGattCharacteristic fail.......");
                        break;
                    } else {
                        Thread.sleep(100);
                        continue;
                    }
                }
                active = false;
                if(callback != null && callbackEnabled)
                    callback.getGattcharacteristicSuccess(device);
                Log.debug("BleGattcharacteristicRunable", "bleclient getGattCharacteristic success.......");
                break;
            }
        }catch (Exception e)
        {
            // Any exception, including an interrupted sleep, ends the lookup with a failure
            // callback.
            Log.debug("BleGattcharacteristicRunable", "error msg:" + e.getMessage());
            active = false;
            if(callback != null && callbackEnabled)
                callback.getGattcharacteristicFail(device);
            return;
        }
        finally {
            Log.debug("BleGattcharacteristicRunable", "bleclient getGattCharacteristic action over.......");
        }
    }

    /**
     * 外部给出结果：false时停止查找，并回调失败
     */
    public void notifyResult(boolean success) {
        // Only the first result counts. A true result stops the loop silently with no success
        // callback, and run exits at its next check of active.
        if (active) {
            active = false;
            if (!success && callback != null && callbackEnabled)
                callback.getGattcharacteristicFail(device);
        }
    }

    /**
     * When false, run and notifyResult still finish their work but call neither callback method.
     */
    public void setCallbackEnabled(boolean enabled) {
        this.callbackEnabled = enabled;
    }
}
