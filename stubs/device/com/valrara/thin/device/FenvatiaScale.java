package com.valrara.thin.device;

import android.bluetooth.BluetoothGattCharacteristic;

import java.util.UUID;

/**
 * Stand-in for the Fenvatia ("云麦") scale: writes on FFE5/FFE9, notifications on FFE0/FFE4, the
 * model number on 180A/2A24. Frames are "0D ver len type ..." with the XOR of bytes 1..n-2 last.
 * It reads the user frame (type 0x10) that the app writes and weighs for that user.
 */
public class FenvatiaScale extends Scale {
    public static final UUID WRITE = uuid16(0xFFE9), NOTIFY = uuid16(0xFFE4);
    private static final int VERSION = 0x1E;
    /** The user the app bound last (user frame): id, height, sex, age; -1 before. */
    public int userId = -1, height = -1, sex = -1, age = -1;

    public FenvatiaScale(String mac, String name) {
        super(mac, name);
        service(uuid16(0xFFE5), WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, null);
        service(uuid16(0xFFE0), NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY, null);
        service(uuid16(0x180A), uuid16(0x2A24), BluetoothGattCharacteristic.PROPERTY_READ, "FENVATIA-MW".getBytes());
    }

    public static byte xor(byte[] f) {
        byte x = 0;
        for (int i = 1; i < f.length - 1; i++) x ^= f[i];
        return x;
    }

    @Override
    protected void onCommand(UUID characteristic, byte[] b) {
        if (!WRITE.equals(characteristic) || b.length < 4 || b[0] != 0x0D || b[b.length - 1] != xor(b)) return;
        if (b[2] == 0x10 && b.length >= 12) {
            userId = ((b[4] & 0xFF) << 24) | ((b[5] & 0xFF) << 16) | ((b[6] & 0xFF) << 8) | (b[7] & 0xFF);
            height = b[8] & 0xFF;
            sex = b[9];
            age = b[10];
        }
    }

    private byte[] frame(int type, int dataUse, int uid, int kg100, int fat100) {
        byte[] f = new byte[20];
        f[0] = 0x0D; f[1] = VERSION; f[2] = (byte) f.length; f[3] = (byte) type; f[4] = (byte) dataUse;
        if (type == 1) { f[8] = (byte) (kg100 >> 8); f[9] = (byte) kg100; }
        if (type == 2) {
            for (int i = 0; i < 4; i++) f[9 + i] = (byte) (uid >> (24 - 8 * i));
            f[13] = (byte) (kg100 >> 8); f[14] = (byte) kg100;
            f[17] = (byte) (fat100 >> 8); f[18] = (byte) fat100;
        }
        f[19] = xor(f);
        return f;
    }

    /** A weighing for the bound user: live weights rising to kg, then the stable frame with kg and the fat rate. */
    public void weigh(double kg, double fat) {
        int w = (int) Math.round(kg * 100);
        for (int x : new int[]{w / 2, w - 50, w}) send(NOTIFY, frame(1, 0, 0, x, 0));
        send(NOTIFY, frame(2, 0, userId, w, (int) Math.round(fat * 100)));
    }
}
