// Type stand-in for the Samsung BLE SDK's com.samsung.android.sdk.bt.gatt.BluetoothGattCharacteristic (pre-4.3 phones), so
// com.fenvatia.blesdk's GattCharacteristicWrapper compiles; the android.bluetooth path is the one taken.
package com.samsung.android.sdk.bt.gatt;

import java.util.UUID;

public class BluetoothGattCharacteristic {
    private final UUID uuid;
    private byte[] value;

    public BluetoothGattCharacteristic(UUID uuid) {
        this.uuid = uuid;
    }

    public UUID getUuid() {
        return uuid;
    }

    public byte[] getValue() {
        return value;
    }

    public boolean setValue(byte[] value) {
        this.value = value;
        return true;
    }
}
