/*
 * Keeps one process-wide Bluetooth LE scanner, created lazily from ThinApp.instance and driven by
 * a single ScanListener. startScan clears the device list, starts an LE scan with the shared
 * LeScanCallback, tells the listener and queues a ScanResultTask on the handler ten seconds later;
 * stopScan ends the scan. The scanning flag and ThinApp.CONNECT_MODE_NONE (set to 2 on start, 1 on
 * stop) carry the shared state. addDevice merges sightings so each equal device is listed once,
 * and parseLocalName pulls a name out of raw advertising bytes.
 */
package com.valrara.thin.action;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;

import com.valrara.thin.ThinApp;
import com.valrara.thin.bodyfat.ScannedDevice;
import com.valrara.thin.util.Logger;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class BleScanner {
    private static BleScanner instance;

    private BluetoothAdapter adapter;

	/**
	 * Bound to the Looper of the thread that constructs the scanner; getInstance is the only
	 * creator, so the first caller's thread must have a Looper.
	 */
	private Handler handler = new Handler();

    /**
     * Must be set before startScan, which returns without scanning while this is null.
     */
    ScanListener listener;
    /**
     * True only between a successful startLeScan and stopScan; it blocks a second start and makes
     * stopScan a no-op when idle.
     */
    boolean scanning = false;

    public String deviceName;
    /**
     * Emptied at every startScan; addDevice keeps one entry per equal ScannedDevice.
     */
    final ArrayList<ScannedDevice> devices = new ArrayList<ScannedDevice>();
    private BluetoothAdapter.LeScanCallback scanCallback;

    private final ScannedDevice.DeviceAddressKey callbackHolder = new ScannedDevice.DeviceAddressKey();
    
    /**
     * Counts startScan calls that passed both early returns; it is logged before the increment, so
     * the first scan logs 0.
     */
    private int scanCount = 0;

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private BleScanner(Context context) {
        try {
            // Below API 18 the adapter and callback stay null, so later Bluetooth calls are
            // skipped.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                return;
            }
            BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            adapter = manager.getAdapter();
            scanCallback = new ScanCallback(this);
        } catch (NoClassDefFoundError ex) {
            ex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void stopScan() {
        try {
            if (scanning && adapter != null) {
                // The same callback instance given to startLeScan must be passed here for that
                // scan to stop.
                adapter.stopLeScan(scanCallback);
                scanning = false;
                ThinApp.CONNECT_MODE_NONE = 1;
            }
        } catch (Exception e) {
        	e.printStackTrace();
        }
    }

    public static BleScanner getInstance() {
        if (instance == null)
            instance = new BleScanner(ThinApp.instance);
        return instance;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void startScan() {
        if (listener == null) return;
        if (scanning) return;

        // Results from the previous scan are dropped before a new one starts.
        devices.clear();
        Logger.debug("csy-no", ""+scanCount);
        scanCount++;
        try {
        	if (adapter != null) {
                adapter.startLeScan( scanCallback);
                scanning = true;
                ThinApp.CONNECT_MODE_NONE = 2;
                listener.onScanStarted();
        	}
        } catch (Exception e) {
        	e.printStackTrace();
        }
        
        // Stop the scan after ten seconds
        handler.postDelayed(new ScanResultTask(this), 10000);
    }

    public void setListener(ScanListener listener) {
        this.listener = listener;
    }

    public void release() {
        // Clearing the listener first makes later startScan calls return early until setListener
        // is called again.
        this.listener = null;
        this.stopScan();
    }

    /**
     * ScanResultTask reports: onScanFailed an icomon scale, onScanStopped a fenvatia scale,
     * onDeviceFound both, onDeviceChanged none.
     */
    public interface ScanListener {
        public void onScanStarted();
        public void onScanStopped();

        public void onDeviceFound();
        public void onDeviceChanged();
        public void onScanFailed();
    }

    public void addDevice(ScannedDevice newDevice){
        // Lookup uses ScannedDevice.equals; a repeat sighting only refreshes the stored rssi and
        // keeps the first object in place.
        int index = devices.indexOf(newDevice);
        if (index >= 0){
            ScannedDevice temp =  devices.get(index);
            temp.rssi = newDevice.rssi;
            return;
        }
        devices.add(newDevice);
    }

    // Walks the advertising data fields and returns the shortened or complete local name
    String parseLocalName(byte[] scanRecord)
    {
        // Each AD structure is a length byte, a type byte and length-1 data bytes; e.g. 05 09 41
        // 42 43 44 has length 5, type 9 and a 4-byte name.
        int length = scanRecord.length; int index = 0;
        while (index < length) {
            // A zero length ends the significant data, as in zero-padded scan records.
            int fieldLength = scanRecord[index] & 0xFF; if (fieldLength == 0) break;
            int fieldName = scanRecord[index + 1];
            if ((fieldName == 9) || (fieldName == 8)) {
                // The name length leaves out the type byte, hence fieldLength - 1.
                return decodeLocalName(scanRecord, index + 2, fieldLength - 1);
            }
            // Steps past the length byte and fieldLength bytes to the next structure.
            index += 1 + fieldLength;
        }
        return null;
    }

    private String decodeLocalName(byte[] data, int start, int length)
    {
        String localName = null;
        try {
            localName = new String(data, start, length, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Logger.error("csy-decodeLocalName", "Unable to convert the complete local name to UTF-8", e);
            return localName;
        } catch (IndexOutOfBoundsException e) {
            // A name length running past the array gives null, not an exception.
            Logger.error("csy-decodeLocalName", "Error when reading complete local name", e);
            return null;
        }
        return localName;
    }
}
