package com.fenvatia.blesdk.framewrok.core;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.fenvatia.blesdk.bluetooh.bean.BleProductInfo;
import com.fenvatia.blesdk.bluetooh.bean.BleScanResult;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Which GATT channels the SDK searches on a scale: its product's, or the standard ones when the product list lacks it. */
@RunWith(RobolectricTestRunner.class)
// A bare application: the app's start would load the product list on a thread of its own, which empties it first.
@Config(application = Application.class)
public class GattUuidTest {

    @Test
    public void scaleWithoutProductInfoAfterOneWithIt() throws Exception {
        BleFactory.deviceInfoList.add(new BleProductInfo(new JSONObject("{\"deviceName\":\"OTHER-SCALE\","
                + "\"writeServiceUUID\":\"0000fff0-0000-1000-8000-00805f9b34fb\",\"writeFeaturesUUID\":\"0000fff2-0000-1000-8000-00805f9b34fb\","
                + "\"readServiceUUID\":\"0000fff0-0000-1000-8000-00805f9b34fb\",\"readFeaturesUUID\":\"0000fff1-0000-1000-8000-00805f9b34fb\"}")));
        new BleGattcharacteristicRunable(null, new BleScanResult("OTHER-SCALE", "7C:EC:79:00:00:05", 0, null));
        assertEquals("0000fff1", BleGattcharacteristicRunable.notifyCharUuid);

        new BleGattcharacteristicRunable(null, new BleScanResult("FENVATIA-SIGNAL-MW", "7C:EC:79:00:00:02", 0, null));
        assertEquals("0000ffe5/0000ffe9", BleGattcharacteristicRunable.writeServiceUuid + "/" + BleGattcharacteristicRunable.writeCharUuid);
        assertEquals("0000ffe0/0000ffe4", BleGattcharacteristicRunable.notifyServiceUuid + "/" + BleGattcharacteristicRunable.notifyCharUuid);
    }
}
