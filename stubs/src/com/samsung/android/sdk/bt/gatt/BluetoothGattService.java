// Type stand-in for the Samsung BLE SDK's com.samsung.android.sdk.bt.gatt.BluetoothGattService (pre-4.3 phones), so
// com.fenvatia.blesdk's GattServiceWrapper compiles; the android.bluetooth path is the one taken.
package com.samsung.android.sdk.bt.gatt;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BluetoothGattService {
    private final UUID uuid;
    private final List<BluetoothGattCharacteristic> characteristics = new ArrayList<>();

    public BluetoothGattService(UUID uuid) {
        this.uuid = uuid;
    }

    public UUID getUuid() {
        return uuid;
    }

    public List<BluetoothGattCharacteristic> getCharacteristics() {
        return characteristics;
    }
}
