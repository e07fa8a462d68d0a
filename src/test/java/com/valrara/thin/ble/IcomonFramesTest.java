package com.valrara.thin.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valrara.thin.TestSupport;
import com.valrara.thin.bodyfat.BodyFatData;
import com.valrara.thin.bodyfat.BodyFatListener;
import com.valrara.thin.bodyfat.BodyFatScaleManager;
import com.valrara.thin.bodyfat.UserInfos;
import com.valrara.thin.bodyfat.WeiRecord;
import com.valrara.thin.device.IcomonScale;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The aicare frame rules between BodyFatScaleManager and the Icomon scale: commands, checksums, the two-part history record. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ScaleHostApp.class)
public class IcomonFramesTest {
    private final List<String> heard = new CopyOnWriteArrayList<>();
    private final UserInfos user = new UserInfos();
    private final IcomonScale scale = new IcomonScale("C8:B2:1E:00:00:07", "icomon BF");
    private final BodyFatScaleManager manager = new BodyFatScaleManager();

    @BeforeClass
    public static void startServer() {
        TestSupport.server();
    }

    /** A child (age 9, 128 cm, female) set on the scale as the app's user sync does. */
    private void connect() {
        user.setId(1);
        user.setSex(2);
        user.setAge(9);
        user.setHeight(128);
        manager.setListener(new Listener());
        manager.connect(RuntimeEnvironment.getApplication(), scale.device);
        TestSupport.await(() -> scale.height != -1);
    }

    @Test
    public void userAndUnitCommands() {
        connect();
        // Before any frame from the scale the version byte is 0xFF; ages and heights under 16 go as they are.
        assertArrayEquals(new byte[]{(byte) 0xAC, (byte) 0xFF, (byte) 0xFB, 2, 9, (byte) 128, (byte) 0xCC, (byte) 0x52},
                scale.commands(IcomonScale.WRITE).get(1));
        assertEquals(2, scale.sex);
        assertEquals(9, scale.age);
        assertEquals(128, scale.height);
        manager.changeUnit(3);
        List<byte[]> sent = scale.commands(IcomonScale.WRITE);
        // The scale's replies carry version 2, which later commands repeat.
        assertArrayEquals(new byte[]{(byte) 0xAC, 2, (byte) 0xFE, 6, 3, 0, (byte) 0xCC, (byte) 0xD3}, sent.get(sent.size() - 1));
        assertEquals(3, scale.unit);
        assertTrue(heard.toString(), heard.contains("status change_unit_success"));
    }

    @Test
    public void measurementChecksumAndHistory() {
        connect();
        heard.clear();
        scale.weigh(64.4, 21.8, 20.0, 17.5, 7, 42.1, 1480, 2.6, 55.2, 30, 17.4);
        assertEquals("[1:32.2, 1:63.9, 1:64.4, 2:64.4, 3:64.4]", heard.stream().filter(h -> h.matches("\\d:.*")).map(h -> h.substring(0, h.indexOf(' '))).toList().toString());
        String result = heard.get(heard.size() - 1);
        assertTrue(result, result.contains("体脂率:20.0") && result.contains("基础代谢:1480.0") && result.contains("身体年龄:30.0"));

        heard.clear();
        // A stable weight of 80.0 kg whose checksum is off by one is dropped.
        scale.send(IcomonScale.INDICATE, new byte[]{(byte) 0xAC, 2, 3, 0x20, 0, 0, (byte) 0xCA, (byte) 0xEE});
        assertEquals("[]", heard.toString());

        // A stored record comes in two 20-byte parts; only the joined record reaches the listener.
        scale.sendHistory(new int[]{26, 3, 7, 8, 30, 5}, 63.9, 21.6, 19.8, 17.2, 7, 42.3, 1475, 2.6, 55.4, 17, 31);
        assertEquals(1, heard.size());
        assertTrue(heard.get(0), heard.get(0).startsWith("4:63.9 时间:260307083005") && heard.get(0).contains("身体年龄:31.0"));

        // A weight record: "AC ver FF 00 01", time at 7..12, weight 13-14, temperature 15-16, adc 17-18, user 19.
        heard.clear();
        scale.send(IcomonScale.INDICATE, new byte[]{(byte) 0xAC, 2, (byte) 0xFF, 0, 1, 0, 0, 26, 3, 7, 8, 31, 0,
                0x02, (byte) 0x7F, 0, (byte) 0xD2, 0x01, (byte) 0xF4, 1});
        assertEquals("[wei AicareWei [time=260307083100, wei=63.9, temp=21.0, adc=50.0, id=1]]", heard.toString());
    }

    private final class Listener implements BodyFatListener {
        @Override
        public void onBodyFatData(byte protocol, int flag, BodyFatData data) {
            heard.add(flag + ":" + data.getWeight() + " " + data.showString());
        }

        @Override
        public UserInfos getUserInfos() {
            return user;
        }

        @Override
        public void onWeightData(WeiRecord record) {
            heard.add("wei " + record);
        }

        @Override
        public void onAdc(double v) {
        }

        @Override
        public void onStatus(String str) {
            heard.add("status " + str);
        }

        @Override
        public void onMessage(String msg) {
        }

        @Override
        public void onConnected() {
        }

        @Override
        public void onDisconnected() {
        }

        @Override
        public void onMeasureStart() {
        }

        @Override
        public void onDataReceived() {
        }

        @Override
        public void onError(String error, int errorCode) {
        }
    }
}
