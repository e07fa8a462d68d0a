/*
 * Runs the scale's BLE session from the GATT callbacks. On connect it waits 500 ms and then starts
 * service discovery. Discovery stores the Generic Access, Generic Attribute and vendor write and
 * notify characteristics on the manager, then starts a chained read: device name, appearance,
 * peripheral privacy and connection parameters, with each read begun from the previous read's
 * callback. After the last read it enables indication. A successful descriptor write then either
 * syncs user info or requests device info. Notifications go through ByteUtil.assembleFrame and are
 * sent to handleCommandResponse or handleData by characteristic UUID.
 */
package com.valrara.thin.bodyfat;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.IntentFilter;

import com.valrara.thin.util.Logger;

import java.util.List;

class GattCallback extends BluetoothGattCallback {

    final BodyFatScaleManager manager;

    GattCallback(BodyFatScaleManager manager) {
        this.manager = manager;
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt,
                                        BluetoothGattCharacteristic characteristic) {
        byte[] b1 = null;
        // When aicare is ready, only history packets go through frame assembly, using marker index
        // 3. Otherwise every packet is assembled using marker index 0.
        if (manager.isAicareReady()) {

            b1 = characteristic.getValue();
            StringBuffer bffer = new StringBuffer();

            for (int i = 0; i < b1.length; i++) {
                byte b = b1[i];
                bffer.append(ByteUtil.toHexString(b));
            }

            Logger.debug("16整b" + "value", bffer.toString());

            if (BodyFatProtocol.isHistoryData(b1)) {
                manager.listener.onMessage("get aicare history data!");
                b1 = ByteUtil.assembleFrame(b1,3);
            }

        } else {
            b1 = characteristic.getValue();
            b1 = ByteUtil.assembleFrame(b1,0);

        }
        // Logs the frame after assembly, so a merged frame shows both parts.
        for (int i = 0; i < b1.length; i++) {
            byte b = b1[i];
            Logger.debug("WBYManager", "NOTIFY b1[" + i + "] = "
                    + ByteUtil.toHexString(b));
        }
        // The route is chosen by the notifying characteristic; a notification from any other UUID
        // is only logged. A packet that was just cached is still passed on here as its own,
        // unmerged part.
        if (characteristic.getUuid().equals(BodyFatScaleManager.aicareNotifyUuid)) {
            manager.handleCommandResponse(b1);
        } else if (characteristic.getUuid().equals(BodyFatScaleManager.jdNotifyUuid)) {
            manager.handleData(b1);
        }
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt,
                                     BluetoothGattCharacteristic characteristic, int status) {
        // One counter is shared by whichever branch runs; only one branch runs per call.
        int i = 0;
        if (status == BluetoothGatt.GATT_SUCCESS) {
            Logger.debug("WBYManager", "onCharacteristicRead Success");
            byte[] b1 = null;
            if (characteristic.getUuid().equals(
                    BodyFatScaleManager.deviceNameUuid)) {
                b1 = characteristic.getValue();
                while (i < b1.length) {
                    byte b = b1[i];
                    Logger.debug("WBYManager", "SERVICE_ONE_CHARA_ONE b[" + i
                            + "] = " + b);
                    i++;
                }
                Logger.debug("WBYManager", "SERVICE_ONE_CHARA_ONE str = " + ByteUtil.decodeUtf8(b1));
                // The next read is issued only from this callback, so a missing characteristic
                // ends the chain at that step and indication is never enabled.
                if (manager.appearanceCharacteristic != null) {
                    manager.readCharacteristic(manager.appearanceCharacteristic);
                }
            } else if (characteristic.getUuid().equals(
                    BodyFatScaleManager.appearanceUuid)) {
                b1 = characteristic.getValue();
                while (i < b1.length) {
                    byte b = b1[i];
                    Logger.debug("WBYManager", "SERVICE_ONE_CHARA_TWO b[" + i
                            + "] = " + b);
                    i++;
                }
                Logger.debug("WBYManager", "SERVICE_ONE_CHARA_TWO str = " + ByteUtil.decodeUtf8(b1));
                if (manager.peripheralPrivacyCharacteristic != null) {
                    manager.readCharacteristic(manager.peripheralPrivacyCharacteristic);
                }
            } else if (characteristic.getUuid().equals(BodyFatScaleManager.peripheralPrivacyUuid)) {
                b1 = characteristic.getValue();
                while (i < b1.length) {
                    byte b = b1[i];
                    Logger.debug("WBYManager", "SERVICE_ONE_CHARA_THR b[" + i
                            + "] = " + b);
                    i++;
                }
                Logger.debug("WBYManager", "SERVICE_ONE_CHARA_THR str = " + ByteUtil.decodeUtf8(b1));
                if (manager.connParamsCharacteristic != null) {
                    manager.readCharacteristic(manager.connParamsCharacteristic);
                }
            } else if (characteristic.getUuid().equals(
                    BodyFatScaleManager.connParamsUuid)) {
                b1 = characteristic.getValue();
                while (i < b1.length) {
                    byte b = b1[i];
                    Logger.debug("WBYManager", "SERVICE_ONE_CHARA_FIV b[" + i
                            + "] = " + b);
                    i++;
                }
                Logger.debug("WBYManager", "SERVICE_ONE_CHARA_FIV str = " + ByteUtil.decodeUtf8(b1));
                // The aicare indicate characteristic takes priority, and the return makes sure
                // that only one indication enable starts from here.
                if (manager.aicareIndicateCharacteristic != null) {
                    manager.enableAicareIndication();
                    return;
                }
                if (manager.jdWriteCharacteristic != null) {
                    manager.enableJdIndication();
                }
            }
        } else if (status == BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION) {
            Logger.debug("WBYManager", "onCharacteristicRead失败");
            // On an authentication failure, any bond state other than BOND_NONE is reported as
            // lost bonding; BOND_NONE is not reported in this callback.
            int bondState = gatt.getDevice().getBondState();
            // Take action depending on the bond state
            if (bondState != BluetoothDevice.BOND_NONE) {
                Logger.warn("WBYManager",
                        "Phone has lost bonding information");
                manager.listener.onError("Phone has lost bonding information",
                        status);
            }
        } else {
            // Any other non-success status is reported to the listener.
            Logger.debug("WBYManager", "onCharacteristicRead fail.status=" + status);
            manager.listener.onError("Error on reading characteristic",
                    status);
        }
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt,
                                      BluetoothGattCharacteristic characteristic, int status) {

        // Only successful writes to the aicare write characteristic are logged, with the bytes
        // that were sent; all other writes are ignored.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            if (characteristic.getUuid().equals(
                    BodyFatScaleManager.aicareWriteUuid)) {
                byte[] b1 = characteristic.getValue();
                for (int i = 0; i < b1.length; i++) {
                    byte b = b1[i];
                    Logger.debug("WBYManager", "JD_WRITE_CHARACTERISTIC_UUID b[" + i
                            + "] = " + b);
                }
            }
        }
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status,
                                        int newState) {
        // Any non-success status, whatever newState is, is reported as an error and followed by a
        // new scan.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {

                try {
                    // The 500 ms delay blocks the callback thread before discovery starts. If the
                    // sleep is interrupted, discoverServices is skipped but onConnected still
                    // fires.
                    Thread.sleep(500);
                    manager.gatt.discoverServices();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // onConnected is called right after discovery is requested, before any services
                // are known.
                manager.listener.onConnected();
                Logger.verbose("csy-connect", "BluetoothGattCallback");
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                Logger.info("WBYManager", "Device disconnected");
                manager.listener.onDisconnected();
                Logger.verbose("csy-disconnect", "BluetoothGattCallback");
            }
        } else {
            Logger.info("WBYManager", "onConnectionStateChange fail");
            manager.listener.onError(
                    "Error on connection state change", status);
            manager.startScan();
        }
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt,
                                  BluetoothGattDescriptor descriptor, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            Logger.debug("WBYManager", "onDescriptorWrite");
            // User infos are fetched from the listener at this point, so the profile in effect
            // when indication is enabled is the one sent.
            manager.userInfos = manager.listener.getUserInfos();
            // A non-null aicareCharacteristic means user info is synced starting at index 0;
            // otherwise device info is requested.
            if (manager.aicareCharacteristic != null) {
                Logger.debug("WBYManager", "mAicareWCharacteristic != null");
                manager.syncUserInfo(0, manager.userInfos);
            } else {
                Logger.debug("WBYManager", "mAicareWCharacteristic = null");
                manager.getDeviceInfo();
            }
        } else if (status == BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION) {
            int bondState = gatt.getDevice().getBondState();
            // Take action depending on the bond state
            if (bondState == BluetoothDevice.BOND_NONE) {
                manager.listener.onDisconnected();
                IntentFilter bondState2 = new IntentFilter(
                        BluetoothDevice.ACTION_BOND_STATE_CHANGED);
                manager.context.registerReceiver(manager.receiver, bondState2);
            } else {
                Logger.warn("WBYManager",
                        "Phone has lost bonding information");
                manager.listener.onError("Phone has lost bonding information",
                        status);
            }
        } else {
            // Any other descriptor-write failure is passed to the listener with its status.
            Logger.debug("WBYManager",
                    "Error on writing descriptor (" + status + ")");
            manager.listener.onError("Error on writing descriptor",
                    status);
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {

        if (status == BluetoothGatt.GATT_SUCCESS) {
            Logger.debug("WBYManager", "onServicesDiscovered Success");
            Logger.debug("WBYManager", "onServicesDiscovered status = " + status);
            List<BluetoothGattService> services = gatt.getServices();
            Logger.debug("WBYManager", "onServicesDiscovered services = " + services.size());
            // An empty list triggers another discovery. The loops below then run over nothing, so
            // no read starts this round.
            if (services.size() == 0 || services == null) {
                manager.gatt.discoverServices();
            }
            // Logs every service, characteristic and descriptor UUID before the matching starts.
            for (BluetoothGattService service : services) {
                Logger.debug("WBYManager", "service = " + service.getUuid());
                List<BluetoothGattCharacteristic> Characteristics = service.getCharacteristics();
                for (BluetoothGattCharacteristic c : Characteristics) {
                    Logger.debug("WBYManager", "chara uuid = " + c.getUuid());
                    List<BluetoothGattDescriptor> descriptors = c.getDescriptors();
                    for (BluetoothGattDescriptor descriptor : descriptors) {
                        Logger.debug("WBYManager", "descr uuid = " + descriptor.getUuid());
                    }

                }
                // getCharacteristic returns null for a characteristic the device lacks, and the
                // read chain checks for that null before each step.
                if (service.getUuid().equals(BodyFatScaleManager.genericAccessServiceUuid)) {
                    manager.deviceNameCharacteristic = service.getCharacteristic(BodyFatScaleManager.deviceNameUuid);
                    manager.appearanceCharacteristic = service.getCharacteristic(BodyFatScaleManager.appearanceUuid);
                    manager.peripheralPrivacyCharacteristic = service.getCharacteristic(BodyFatScaleManager.peripheralPrivacyUuid);
                    manager.reconnectionAddressCharacteristic = service.getCharacteristic(BodyFatScaleManager.reconnectionAddressUuid);
                    manager.connParamsCharacteristic = service.getCharacteristic(BodyFatScaleManager.connParamsUuid);
                } else if (service.getUuid().equals(BodyFatScaleManager.genericAttributeServiceUuid)) {
                    manager.serviceChangedCharacteristic = service.getCharacteristic(BodyFatScaleManager.serviceChangedUuid);
                }
            }
            // hasAicareService decides the mapping. When it is true, the write and notify
            // characteristics of jdServiceUuid fill the aicare fields; otherwise those of
            // aicareServiceUuid fill the jd fields.
            if (manager.hasAicareService(services)) {
                for (BluetoothGattService service : services) {
                    if (service.getUuid().equals(
                            BodyFatScaleManager.jdServiceUuid)) {
                        manager.aicareCharacteristic = service.getCharacteristic(BodyFatScaleManager.jdWriteUuid);
                        manager.aicareIndicateCharacteristic = service.getCharacteristic(BodyFatScaleManager.jdNotifyUuid);
                    }
                }
            } else {
                for (BluetoothGattService service : services) {
                    if (service.getUuid().equals(
                            BodyFatScaleManager.aicareServiceUuid)) {
                        manager.jdWriteCharacteristic = service.getCharacteristic(BodyFatScaleManager.aicareWriteUuid);
                        manager.jdIndicateCharacteristic = service.getCharacteristic(BodyFatScaleManager.aicareNotifyUuid);
                    }
                }
            }

            // The device name read starts the whole chain; without it no reads run and indication
            // is never enabled from here.
            if (manager.deviceNameCharacteristic != null) {
                manager.readCharacteristic(manager.deviceNameCharacteristic);
            }
        } else {
            Logger.debug("WBYManager", "onServicesDiscoveredy异常");
            manager.listener.onError("Error on discovering services",
                    status);
        }
    }
}
