package com.valrara.thin.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenvatia.blesdk.bluetooh.bean.BleScanResult;
import com.fenvatia.blesdk.external.BleResponse;
import com.fenvatia.blesdk.external.BleResponse.BleResponseDataCode;
import com.fenvatia.blesdk.external.BleUserBase;
import com.fenvatia.blesdk.external.ClientBleFactory;
import com.valrara.thin.TestSupport;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.LocalDate;

/** How the Fenvatia SDK reads the scale's frames (as the notify value's upper-case hex) for the bound user 1003. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ScaleHostApp.class)
public class FenvatiaFramesTest {

    @BeforeClass
    public static void startServer() {
        TestSupport.server();
    }

    private static BleResponse frame(String hex) {
        BleScanResult scan = new BleScanResult();
        scan.setResult(hex);
        return new BleResponse(scan);
    }

    @Test
    public void framesByTypeUserAndLength() throws Exception {
        ClientBleFactory.getInstance().setCurrentuser(new BleUserBase(new JSONObject(
                "{\"fenvatiaUserId\":1003,\"sex\":1,\"basisWeight\":70,\"height\":172,\"birthday\":\"1990-05-01\"}")));
        // Weighing (type 01): kg×100 at bytes 8-9.
        BleResponse live = frame("0D1E1401000000001B7600000000000000000066");
        assertTrue(live.hasScaleingData());
        assertEquals(70.3f, live.getWeight(), 0.001);
        // Stable (type 02): byte 4 00 now, 01 stored; user at 9-12, kg×100 at 13-14, fat×100 at 17-18 from version 0x1E.
        BleResponse now = frame("0D1E14020000000000000003EB1B76000008CA4F");
        assertEquals(BleResponseDataCode.USER_STABLE_DATA, now.getDataCode());
        assertEquals(70.3f, now.getWeight(), 0.001);
        assertEquals(22.5f, now.getFat(), 0.001);
        assertEquals(BleResponseDataCode.USER_HISTORY_DATA, frame("0D1E14020100000000000003EB1B76000008CA4E").getDataCode());
        BleResponse other = frame("0D1E1402010000000000000007177000000960C5");
        assertEquals(BleResponseDataCode.OTHER_HISTORY_DATA, other.getDataCode());
        assertEquals(7, other.getUserId());
        // Before version 0x1E a stable frame carries no fat.
        BleResponse old = frame("0D1D14020000000000000003EB1B76000008CA4C");
        assertEquals(BleResponseDataCode.USER_STABLE_DATA, old.getDataCode());
        assertEquals(0f, old.getFat(), 0.001);
        // A frame whose length byte disagrees with its size is not read.
        BleResponse cut = frame("0D1E1302000000000000000003EB1B76000008CA");
        assertFalse(cut.hasScaleStableData());
        assertEquals(0f, cut.getWeight(), 0.001);
    }

    /** The age sent to the scale counts a birthday of this year only once it has come. */
    @Test
    public void ageBeforeThisYearsBirthday() {
        BleUserBase user = new BleUserBase();
        user.setBirthday(LocalDate.now().plusDays(1).minusYears(28).toString());
        assertEquals(27, user.getAge());
    }
}
