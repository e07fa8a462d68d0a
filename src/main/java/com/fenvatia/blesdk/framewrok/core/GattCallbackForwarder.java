/*
 * Turns Android GATT callbacks, which arrive on a Bluetooth stack thread, into calls on the owning
 * AndroidBleClient, using the device address as the MAC key. Connection changes also update the
 * client's gatts map and activeGatt. A successful connection enqueues DISCOVER_SERVICE, so service
 * discovery goes through the request queue. onDescriptorWrite reads the client's current request
 * to tell a notification write from an indication or stop-notification write.
 */
package com.fenvatia.blesdk.framewrok.core;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;

import com.fenvatia.blesdk.bluetooh.ByteUtils;
import com.fenvatia.blesdk.log.Log;

/**
 * Forwards Android GATT callbacks to the client. A failed status turns into processRequest(false)
 * for the matching request type.
 */
class GattCallbackForwarder extends BluetoothGattCallback {
    final AndroidBleClient client;

    GattCallbackForwarder(AndroidBleClient client) {
        this.client = client;
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        String mac = gatt.getDevice().getAddress();
        Log.debug("AndroidBle", "onCharacteristicChanged data ");
        // Passes the characteristic's value as it is when the callback runs.
        client.notifyCharacteristicChanged(mac, characteristic.getUuid().toString(), characteristic.getValue(), gatt.getDevice());
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        String mac = gatt.getDevice().getAddress();
        if (status != BluetoothGatt.GATT_SUCCESS) {
            client.processRequest(mac, RequestType.READ_CHARACTERISTIC, false);
            return;
        }

        // getStringValue(0) decodes from offset 0 and is used only for the log line.
        Log.debug("AndroidBle", "onCharacteristicRead data " + characteristic.getStringValue(0) + " alldate:" + ByteUtils.toHexString(characteristic.getValue()));
        client.notifyCharacteristicRead(gatt.getDevice().getAddress(), characteristic.getUuid().toString(), status, characteristic.getValue(), gatt.getDevice());

    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        String mac = gatt.getDevice().getAddress();
        if (status != BluetoothGatt.GATT_SUCCESS) {
            client.processRequest(mac, RequestType.WRITE_CHARACTERISTIC, false);
            return;
        }
        client.notifyCharacteristicWrite(gatt.getDevice().getAddress(), characteristic.getUuid().toString(), status, gatt.getDevice());
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        String mac = gatt.getDevice().getAddress();
        Log.debug("AndroidBle", "onConnectionStateChange " + mac + " status " + status + " newState " + newState);

        // 133: generic GATT error, the gatt has to be closed and dropped
        if (status == 133) {
            try {
                // Closes without calling disconnect first, then drops the map entry directly
                // instead of going through client.disconnect.
                gatt.close();
                client.gatts.remove(mac);
                Log.debug("AndroidBle", "onConnectionStateChange state 133");

            } catch (Exception e) {
                Log.debug("AndroidBle", e.getMessage());
            }

            // Runs even if close threw, so listeners always hear about this failure.
            client.notifyGattDisconnected(gatt.getDevice(), status);
            return;
        }

        if (status != BluetoothGatt.GATT_SUCCESS) {
            // Other failing statuses go through client.disconnect, which disconnects, closes and
            // removes the entry.
            client.disconnect(mac);
            client.notifyGattDisconnected(gatt.getDevice(), status);
            Log.debug("AndroidBle", "onConnectionStateChange status != BluetoothGatt.GATT_SUCCESS " + "status:" + status);
            return;
        }

        if (newState == BluetoothProfile.STATE_CONNECTED) {
            // Stored so that the next connect call closes this gatt before opening another.
            client.activeGatt = gatt;
            client.notifyGattConnected(gatt.getDevice());
            client.enqueueRequest(new BleRequest(RequestType.DISCOVER_SERVICE, mac));
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            // Listeners are notified before the gatt is closed, and they get newState as the
            // reason, not status. Intermediate states such as connecting are ignored.
            client.notifyGattDisconnected(gatt.getDevice(), newState);
            client.disconnect(mac);
            Log.debug("AndroidBle", "onConnectionStateChange devices dissconn! !");
        }
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        String mac = gatt.getDevice().getAddress();
        // Descriptor writes made while the current request is of any other type produce no
        // callback.
        final BleRequest r = client.getRequest();
        Log.error("AndroidBle", "onDescriptorWrite  >>>  " + status);
        if (r.type == RequestType.CHARACTERISTIC_NOTIFICATION || r.type == RequestType.CHARACTERISTIC_INDICATION
                || r.type == RequestType.CHARACTERISTIC_STOP_NOTIFICATION) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                // A failure is reported as CHARACTERISTIC_NOTIFICATION whichever of the three
                // types was current.
                client.processRequest(mac, RequestType.CHARACTERISTIC_NOTIFICATION, false);
                return;
            }
            if (r.type == RequestType.CHARACTERISTIC_NOTIFICATION) {
                client.notifyCharacteristicNotification(mac, descriptor.getCharacteristic().getUuid().toString(), true, status);

            } else if (r.type == RequestType.CHARACTERISTIC_INDICATION) {
                client.notifyCharacteristicIndication(mac, descriptor.getCharacteristic().getUuid().toString(), status);

            } else {
                client.notifyCharacteristicNotification(mac, descriptor.getCharacteristic().getUuid().toString(), false, status);

            }
        }

    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {

        String mac = gatt.getDevice().getAddress();
        if (status != BluetoothGatt.GATT_SUCCESS) {
            client.processRequest(mac, RequestType.DISCOVER_SERVICE, false);
            return;
        }
        // Only the device is passed on; services are read later through the client's getService
        // and getServices.
        client.notifyServiceDiscovered(gatt.getDevice());
    }
}
