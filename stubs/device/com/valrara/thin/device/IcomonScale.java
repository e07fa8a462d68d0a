package com.valrara.thin.device;

import android.bluetooth.BluetoothGattCharacteristic;

import java.util.UUID;

/**
 * Stand-in for the Icomon ("沃莱") body-fat scale on the aicare protocol: service FFB0 with FFB1
 * (written by the app) and FFB2 (indicated to the app), beside Generic Access 1800. Frames are
 * 8 bytes "AC ver cmd p1 p2 p3 marker ck", ck = (b2 + ... + b6) & 0xFF; a fat history record is
 * 40 bytes in two 20-byte parts. It reads the user, date, time and unit commands the app writes.
 */
public class IcomonScale extends Scale {
    public static final UUID SERVICE = uuid16(0xFFB0), WRITE = uuid16(0xFFB1), INDICATE = uuid16(0xFFB2);
    private static final int READ = BluetoothGattCharacteristic.PROPERTY_READ;
    private final byte version = 2;
    /** Last user id, sex, age, height, date (yy MM dd), time (HH mm ss) and unit the app set. */
    public int userId = -1, sex = -1, age = -1, height = -1, unit = -1;
    public int[] date, time;

    public IcomonScale(String mac, String name) {
        super(mac, name);
        service(uuid16(0x1800), uuid16(0x2A00), READ, name.getBytes(), uuid16(0x2A01), READ, new byte[]{0, 0},
                uuid16(0x2A02), READ, new byte[]{0}, uuid16(0x2A04), READ, new byte[]{0x10, 0, 0x20, 0, 0, 0, (byte) 0x90, 1});
        service(SERVICE, WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE, null,
                INDICATE, BluetoothGattCharacteristic.PROPERTY_INDICATE, null);
    }

    public static byte checksum(byte[] f) {
        int sum = 0;
        for (int i = 2; i < 7; i++) sum += f[i];
        return (byte) sum;
    }

    byte[] frame(int cmd, int p1, int p2, int p3, int marker) {
        byte[] f = {(byte) 0xAC, version, (byte) cmd, (byte) p1, (byte) p2, (byte) p3, (byte) marker, 0};
        f[7] = checksum(f);
        return f;
    }

    @Override
    protected void onCommand(UUID characteristic, byte[] b) {
        if (!WRITE.equals(characteristic) || b.length != 8 || (b[0] & 0xFF) != 0xAC || b[7] != checksum(b)) return;
        int p1 = b[3] & 0xFF, p2 = b[4] & 0xFF, p3 = b[5] & 0xFF;
        switch (b[2] & 0xFF) {
            case 0xFA: userId = p1; break;
            case 0xFB: sex = p1; age = p2; height = p3; send(INDICATE, frame(0, 9, 0, 0, 0xCC)); break;
            case 0xFD: if ((b[6] & 0xFF) == 0xCC) date = new int[]{p1, p2, p3}; break;
            case 0xFC: time = new int[]{p1, p2, p3}; send(INDICATE, frame(0, 7, 0, 0, 0xCC)); break;
            case 0xFE: if (p1 == 6) { unit = p2; send(INDICATE, frame(0, 6, 0xFE, 0, 0xCC)); } break;
        }
    }

    /** A weighing: live weights rising to kg, the stable weight, then the body data (bfr, bmi... as tenths) and "over". */
    public void weigh(double kg, double bmi, double fat, double subFat, double visceral, double muscle, int bmr,
                      double bone, double water, int bodyAge, double protein) {
        int w = (int) Math.round(kg * 10);
        for (int x : new int[]{w / 2, w - 5, w}) send(INDICATE, frame(x >> 8, x, 0, 0, 0xCE));
        send(INDICATE, frame(w >> 8, w, 0, 0, 0xCA));
        send(INDICATE, frame(0xFE, 0xFD, 0, 0, 0xCB));
        double[] items = {kg, bmi, fat, subFat, visceral, muscle, bmr / 10.0, bone, water, bodyAge, protein};
        for (int i = 0; i < items.length; i++) {
            int v = (int) Math.round(items[i] * 10);
            send(INDICATE, frame(0xFE, i, v >> 8, v, 0xCB));
        }
        send(INDICATE, frame(0xFE, 0xFC, 0, 0, 0xCB));
    }

    /**
     * A stored fat record, sent as the scale sends it: "AC ver FF 00 02" + time yy MM dd HH mm ss
     * + weight, bmi, fat, subcutaneous fat (tenths), then "01" + visceral fat, muscle (tenths),
     * bmr, bone, water (tenths), protein, body age (tenths), sex, height, weight and muscle
     * control, energy.
     */
    public void sendHistory(int[] yyMMddHHmmss, double kg, double bmi, double fat, double subFat, int visceral,
                            double muscle, int bmr, double bone, double water, int protein, int bodyAge) {
        byte[] a = new byte[20], b = new byte[20];
        a[0] = (byte) 0xAC; a[1] = version; a[2] = (byte) 0xFF; a[3] = 0; a[4] = 2;
        for (int i = 0; i < 6; i++) a[6 + i] = (byte) yyMMddHHmmss[i];
        put(a, 12, kg * 10); put(a, 14, bmi * 10); put(a, 16, fat * 10); put(a, 18, subFat * 10);
        b[0] = 1;
        put(b, 1, visceral); put(b, 3, muscle * 10); put(b, 5, bmr); put(b, 7, bone * 10); put(b, 9, water * 10);
        b[11] = (byte) protein; put(b, 12, bodyAge * 10); b[14] = (byte) sex; b[15] = (byte) height;
        send(INDICATE, a);
        send(INDICATE, b);
    }

    private static void put(byte[] f, int at, double v) {
        int x = (int) Math.round(v);
        f[at] = (byte) (x >> 8);
        f[at + 1] = (byte) x;
    }
}
