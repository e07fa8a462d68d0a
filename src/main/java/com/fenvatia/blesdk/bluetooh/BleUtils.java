package com.fenvatia.blesdk.bluetooh;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.fenvatia.blesdk.bluetooh.bean.BleUserState;
import com.fenvatia.blesdk.external.BLESDK;
import com.fenvatia.blesdk.external.BleUserBase;

import java.util.Arrays;
import java.util.List;

/**
 * utils for ble operations
 *
 */
public class BleUtils {
    
    private static String samsungBtLib = "com.samsung.android.sdk.bt";    
    private static String broadcomBtLib = "com.broadcom.bt";
    
    /**
     * Detect type of SDK for BLE.
     * 
     * @return Type of SDK
     */
    public static BLESDK detectSdkType(Context context) {

        // The platform BLE feature wins. Vendor libraries are checked only from API 17 up, Samsung
        // before Broadcom.
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            return BLESDK.ANDROID;
        }

        List<String> libs = Arrays.asList(context.getPackageManager().getSystemSharedLibraryNames());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (libs.contains(samsungBtLib)) {
                return BLESDK.SAMSUNG;
            }

            if (libs.contains(broadcomBtLib)) {
                return BLESDK.BROADCOM;
            }
        }
        return BLESDK.NOT_SUPPORTED;
    }
    
    
    /**
     * Send data to device 
     * @param context Context
     * @param callback Action-Callback
     * @param savedCmd Saved cmd
     * @param ready whether the sync command may be resent
     * @param user User info
     */
    public static void sendUserData(Context context, BleBussinessCallbak callback, byte[] savedCmd, boolean ready, BleUserBase user){
        
        if(user == null)
            return;
        
        if(context == null)
            return;
        
        // This state is sent only when there is no saved command.
        BleUserState station = new BleUserState();
        
        station.setUser(user);
        station.setWeight(0);
        station.setReady(ready);
        // A saved command goes out unchanged as action 102, always resent twice at 1000 ms.
        // Otherwise action 2 builds a sync frame from the user and resends only if ready is true.
        if(savedCmd != null){
            BleCommandManager bcm = new BleCommandManager(context);
            bcm.sendData(102, savedCmd, callback);
        }else{
            BleCommandManager bcm = new BleCommandManager(context);
            bcm.sendData(2, station, callback);
        }
    }
}
