/*
 * Adapts Android's Bluetooth LE API to the AbstractClientBle contract, keeping one BluetoothGatt
 * per MAC address in gatts. The request* methods check their input and enqueue a BleRequest
 * through enqueueRequest; the queue later calls connect, discoverServices,
 * characteristicNotification, readCharacteristic or writeCharacteristic, which start an Android
 * operation and return only whether it started. Outcomes come back on GattCallbackForwarder and
 * ScanCallbackForwarder, which call this client's notify methods and change gatts and activeGatt.
 * initialize must succeed first, because it is the only place that creates gatts and sets the
 * adapter.
 */
package com.fenvatia.blesdk.framewrok.core;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;

import com.fenvatia.blesdk.log.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

@SuppressLint("NewApi")
public class AndroidBleClient extends AbstractClientBle {

    private Context context;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * One instance per client, so stopLeScan receives the same callback object that startLeScan
     * registered, which Android needs in order to stop that scan.
     */
    private BluetoothAdapter.LeScanCallback scanCallback = new ScanCallbackForwarder(this);
    private BluetoothGattCallback gattCallback = new GattCallbackForwarder(this);

    /**
     * Keyed by MAC string. Package-visible because GattCallbackForwarder removes entries after a
     * status-133 connection failure.
     */
    Map<String, BluetoothGatt> gatts;
    /**
     * Set by GattCallbackForwarder when a connection comes up; connect closes it before opening
     * any new connection.
     */
    BluetoothGatt activeGatt;

    public AndroidBleClient(Context context) {
        super(context);
        this.context = context;
        initialize();
    }

    @Override
    public boolean adapterEnabled() {
        // The adapter is null when initialize failed, so an unusable client reports the adapter as
        // off.
        if (bluetoothAdapter != null) {
            return bluetoothAdapter.isEnabled();
        } else {
            return false;
        }

    }

    @Override
    public boolean enableAdapter() {
        // Android's enable() only starts switching the adapter on; true means the request was
        // accepted, not that the adapter is already on.
        return bluetoothAdapter != null && bluetoothAdapter.enable();
    }

    @Override
    public boolean isAvailable() {
        return bluetoothAdapter != null;
    }

    @Override
    public boolean characteristicNotification(String mac, GattCharacteristicWrapper ch) {

        // The queue stores the current request through setBleRequest before calling this method,
        // and its type decides the mode; with no current request this line would throw.
        BleRequest request = getRequest();
        BluetoothGatt gatt = gatts.get(mac);
        if (gatt == null || ch == null) {
            return false;
        }

        // True for both notification and indication; false only when the current request stops
        // notifications.
        boolean enable = (request.type != RequestType.CHARACTERISTIC_STOP_NOTIFICATION);

        BluetoothGattCharacteristic c = ch.getAndroidCharacteristic();
        // This only turns on local delivery in the Android stack; the descriptor write below tells
        // the remote device.
        if (!gatt.setCharacteristicNotification(c, enable)) {
            return false;
        }

        BluetoothGattDescriptor descriptor = c.getDescriptor(CLIENT_CONFIG_DESCRIPTOR);

        if (descriptor == null) {
            return false;
        }
        byte[] val;
        // NOTIFICATION writes the enable-notification value, INDICATION the enable-indication
        // value, and any other type (STOP_NOTIFICATION when called from the queue) writes the
        // disable value.
        if (request.type == RequestType.CHARACTERISTIC_NOTIFICATION) {
            val = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE;
        } else if (request.type == RequestType.CHARACTERISTIC_INDICATION) {
            val = BluetoothGattDescriptor.ENABLE_INDICATION_VALUE;
        } else {
            val = BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE;
        }

        if (!descriptor.setValue(val)) {
            return false;
        }

        // Returns whether the write started; its result arrives later in
        // GattCallbackForwarder.onDescriptorWrite.
        return gatt.writeDescriptor(descriptor);
    }

    @Override
    public boolean connect(String mac) {
        if (bluetoothAdapter.isDiscovering()) {
            bluetoothAdapter.cancelDiscovery();
        }
        // Removing by value from values() drops the first map entry that holds this gatt, whatever
        // its MAC key.
        if (activeGatt != null) {
            activeGatt.disconnect();
            activeGatt.close();
            gatts.values().remove(activeGatt);
            activeGatt = null;
        }

        // Replaces any older gatt for the same MAC so the map never keeps two handles for one
        // device.
        BluetoothGatt previous = gatts.remove(mac);
        if (previous != null) {
            previous.disconnect();
            previous.close();
        }

        BluetoothDevice device = bluetoothAdapter.getRemoteDevice(mac);
        // autoConnect is false, so Android makes a single direct attempt. The gatt is stored
        // before the link is up, and the connection result arrives in onConnectionStateChange.
        BluetoothGatt gatt = device.connectGatt(context, false, gattCallback);
        if (gatt == null) {
            gatts.remove(mac);

            // A false result makes the queue report START_FAILED for the CONNECT_GATT request.
            return false;
        } else {
            gatts.put(mac, gatt);
            return true;
        }
    }

    @Override
    public void disconnect(String mac) {
     
            // Unknown MACs are ignored. The entry is removed before closing, so even if disconnect
            // or close throws, the map no longer holds the gatt.
            if (gatts.containsKey(mac)) {
                BluetoothGatt gatt = gatts.remove(mac);
                if (gatt != null) {
                    try {
                        gatt.disconnect();
                        gatt.close();
                        Log.debug("AndroidBle", "gatt close!");
                    } catch (Exception e) {
                        Log.error("AndroidBle", e.toString());
                    }

                }
                Log.debug("AndroidBle", "gatt closed.....!");
            }
      
    }

    @Override
    public boolean discoverServices(String mac) {
        BluetoothGatt gatt = gatts.get(mac);
        if (gatt == null) {
            return false;
        }

        boolean state = gatt.discoverServices();
        if (!state) {
            // A discovery that fails to start also drops the connection and its map entry.
            disconnect(mac);
        }
        return state;
    }

    @Override
    public String getBTAdapterMacAddr() {
        if (bluetoothAdapter != null) {
            return bluetoothAdapter.getAddress();
        } else {
            return null;
        }
    }

    @Override
    public BluetoothAdapter getBluetoothAdapter() {
        return bluetoothAdapter;
    }


    @Override
    public GattServiceWrapper getService(String mac, UUID uuid) {
        BluetoothGatt gatt = gatts.get(mac);
        if (gatt == null) {
            return null;
        }

        // Services are present only after discovery has completed, so before that this returns
        // null even for a connected device.
        BluetoothGattService service = gatt.getService(uuid);
        if (service == null) {
            return null;
        } else {
            return new GattServiceWrapper(service);
        }
    }

    @Override
    public ArrayList<GattServiceWrapper> getServices(String mac) {
        // Null means there is no gatt for this MAC; an empty list means the gatt has no discovered
        // services.
        BluetoothGatt gatt = gatts.get("" + mac);
        if (gatt == null) {
            return null;
        }

        ArrayList<GattServiceWrapper> serviceList = new ArrayList<GattServiceWrapper>();
        for (BluetoothGattService s : gatt.getServices()) {
            serviceList.add(new GattServiceWrapper(s));
        }
        return serviceList;
    }

    @Override
    public boolean readCharacteristic(String mac, GattCharacteristicWrapper ch) {
        BluetoothGatt gatt = gatts.get(mac);
        if (gatt == null) {
            return false;
        }
        // ch must not be null; requestReadCharacteristic checks this before enqueueing.
        return gatt.readCharacteristic(ch.getAndroidCharacteristic());

    }

    @Override
    public boolean requestCharacteristicNotification(String mac, GattCharacteristicWrapper ch) {
        BluetoothGatt gatt = gatts.get(mac);
        if (gatt == null || ch == null) {
            return false;
        }
        // Uses the address from the gatt's device, not the mac argument. True means only that the
        // request was queued.
        BleRequest r = new BleRequest(RequestType.CHARACTERISTIC_NOTIFICATION, gatt.getDevice().getAddress(), ch);
        enqueueRequest(r);
        return true;
    }

    @Override
    public boolean requestConnect(String mac) {
        BluetoothGatt gatt = gatts.get(mac);
        // Refuses only when a gatt exists but has no discovered services. With no gatt, or a gatt
        // that has services, a CONNECT_GATT is queued.
        if (gatt != null && gatt.getServices().size() == 0) {
            return false;
        }
        enqueueRequest(new BleRequest(RequestType.CONNECT_GATT, mac));
        return true;
    }

    @Override
    public boolean requestIndication(String mac, GattCharacteristicWrapper ch) {
        BluetoothGatt gatt = gatts.get(mac);
        if (gatt == null || ch == null) {
            return false;
        }
        BleRequest r = new BleRequest(RequestType.CHARACTERISTIC_INDICATION, gatt.getDevice().getAddress(), ch);
        enqueueRequest(r);
        return true;
    }

    @Override
    public boolean requestReadCharacteristic(String mac, GattCharacteristicWrapper ch) {
        BluetoothGatt gatt = gatts.get(mac);
        if (gatt == null || ch == null) {
            return false;
        }
        BleRequest r = new BleRequest(RequestType.READ_CHARACTERISTIC, gatt.getDevice().getAddress(), ch);
        enqueueRequest(r);
        return true;
    }

    @Override
    public boolean requestStopNotification(String mac, GattCharacteristicWrapper ch) {
        BluetoothGatt gatt = gatts.get(mac);
        if (gatt == null || ch == null) {
            return false;
        }
        BleRequest r = new BleRequest(RequestType.CHARACTERISTIC_STOP_NOTIFICATION, gatt.getDevice().getAddress(), ch);
        enqueueRequest(r);
        return true;
    }

    @Override
    public boolean requestWriteCharacteristic(String mac, GattCharacteristicWrapper ch, String from) {
        // Uses writeType 1 through the four-argument overload.
        return requestWriteCharacteristic(mac, ch, from, 1);
    }

    @Override
    public boolean startScan() {
        // The base class state is updated first; the return value shows whether Android actually
        // started the scan.
        super.startScan();
        boolean result = bluetoothAdapter.startLeScan(scanCallback);
        Log.debug("AndroidBle", "startScan  > " + result);
        return result;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void stopScan() {
        super.stopScan();
        try {
            // Exceptions are logged and swallowed, so stopping always completes the base-class
            // part above.
            bluetoothAdapter.stopLeScan(scanCallback);
        } catch (Exception e) {
            Log.error("AndroidBle", "stopScan device >>" + e.getLocalizedMessage());
        }
    }

    @Override
    public boolean writeCharacteristic(String mac, GattCharacteristicWrapper ch) {
        BluetoothGatt gatt = gatts.get(mac);
        if (gatt == null) {
            Log.debug("AndroidBle", "gatt is null");
            return false;
        }
        // Sends whatever value the wrapped Android characteristic currently holds; the result
        // arrives in onCharacteristicWrite.
        return gatt.writeCharacteristic(ch.getAndroidCharacteristic());
    }

    /**
     * Returns false after reporting notifyNotSupported or notifyNoBtAdapter. Any exception
     * also yields false without a callback, and gatts then stays unset.
     */
    @SuppressLint("NewApi")
    @Override
    public boolean initialize() {
        try {

            if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                super.notifyNotSupported();

                return false;
            }

            BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            bluetoothAdapter = manager.getAdapter();

            if (bluetoothAdapter == null) {
                notifyNoBtAdapter();

                return false;
            }

            gatts = new HashMap<String, BluetoothGatt>();
            return true;
        } catch (Exception e) {
        }
        return false;
    }

    @Override
    public boolean requestWriteCharacteristic(String mac, GattCharacteristicWrapper ch, String from, int writeType) {
        BluetoothGatt gatt = gatts.get(mac);
        if (gatt == null || ch == null) {
            return false;
        }
        BleRequest r = new BleRequest(RequestType.WRITE_CHARACTERISTIC, gatt.getDevice().getAddress(), ch, from);
        // writeType is stored on the request for whoever handles the WRITE_CHARACTERISTIC step.
        r.writeType = writeType;
        enqueueRequest(r);
        return true;
    }

}
