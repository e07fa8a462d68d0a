package com.valrara.thin.device;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for a Bluetooth LE body-fat scale, hosted by Robolectric's Bluetooth shadows: it answers
 * the running LE scans with its name and advertising record, accepts the app's GATT connection,
 * offers its services, keeps every command the app writes and sends frames back through
 * onCharacteristicChanged.
 */
public abstract class Scale {
    static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public final BluetoothDevice device;
    /** Commands written by the app, in order: characteristic UUID and bytes. */
    public final List<Object[]> written = new CopyOnWriteArrayList<>();
    volatile BluetoothGatt gatt;
    volatile BluetoothGattCallback app;
    private final List<BluetoothGattService> services = new ArrayList<>();

    protected Scale(String mac, String name) {
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
    }

    static UUID uuid16(int id) {
        return UUID.fromString(String.format("0000%04x-0000-1000-8000-00805f9b34fb", id));
    }

    /** Adds a service whose characteristics are given as UUID, properties (and for readable ones their value). */
    protected BluetoothGattService service(UUID uuid, Object... characteristics) {
        BluetoothGattService s = new BluetoothGattService(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (int i = 0; i < characteristics.length; i += 3) {
            int props = (Integer) characteristics[i + 1];
            BluetoothGattCharacteristic c = new BluetoothGattCharacteristic((UUID) characteristics[i], props,
                    BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
            if (characteristics[i + 2] != null) c.setValue((byte[]) characteristics[i + 2]);
            if ((props & (BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_INDICATE)) != 0) {
                c.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE | BluetoothGattDescriptor.PERMISSION_READ));
            }
            s.addCharacteristic(c);
        }
        services.add(s);
        return s;
    }

    /** The advertising record: flags and the complete local name, zero-padded to 62 bytes as a radio delivers it. */
    protected byte[] record() {
        byte[] name = device.getName().getBytes(StandardCharsets.UTF_8);
        byte[] r = new byte[62];
        r[0] = 2; r[1] = 1; r[2] = 6;
        r[3] = (byte) (name.length + 1); r[4] = 9;
        System.arraycopy(name, 0, r, 5, name.length);
        return r;
    }

    /** Answers each LE scan running now; returns how many scans heard it. */
    public int advertise(int rssi) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        List<BluetoothAdapter.LeScanCallback> scans = new ArrayList<>(shadowOf(adapter).getLeScanCallbacks());
        for (BluetoothAdapter.LeScanCallback scan : scans) scan.onLeScan(device, rssi, record());
        return scans.size();
    }

    public boolean connected() {
        return gatt != null;
    }

    /** Bytes of the commands written to one characteristic. */
    public List<byte[]> commands(UUID characteristic) {
        List<byte[]> out = new ArrayList<>();
        for (Object[] w : written) if (w[0].equals(characteristic)) out.add((byte[]) w[1]);
        return out;
    }

    /** A command that the app wrote; the subclass reads it and may answer. */
    protected void onCommand(UUID characteristic, byte[] value) {
    }

    /** Sends a frame to the app on a notify/indicate characteristic. */
    public void send(UUID characteristic, byte[] frame) {
        for (BluetoothGattService s : services) {
            BluetoothGattCharacteristic c = s.getCharacteristic(characteristic);
            if (c != null) {
                c.setValue(frame);
                app.onCharacteristicChanged(gatt, c);
                return;
            }
        }
        throw new IllegalArgumentException("no characteristic " + characteristic);
    }

    private void accept(BluetoothGatt g) {
        app = shadowOf(g).getGattCallback();
        for (BluetoothGattService s : services) {
            shadowOf(g).addDiscoverableService(s);
            for (BluetoothGattCharacteristic c : s.getCharacteristics()) {
                if (c.getDescriptor(CLIENT_CONFIG) != null) shadowOf(g).allowCharacteristicNotification(c);
            }
        }
        shadowOf(g).setGattCallback(new Link());
        gatt = g;
        // The link comes up a moment later, on the main thread, as the radio reports it.
        new Handler(Looper.getMainLooper()).post(() -> shadowOf(g).notifyConnection(device.getAddress()));
    }

    /** Passes the shadow's callbacks on to the app's callback, reading the commands the app writes. */
    private final class Link extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
            app.onConnectionStateChange(g, status, state);
            if (state == BluetoothProfile.STATE_DISCONNECTED) gatt = null;
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            app.onCharacteristicRead(g, c, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            byte[] value = c.getValue().clone();
            written.add(new Object[]{c.getUuid(), value});
            app.onCharacteristicWrite(g, c, status);
            onCommand(c.getUuid(), value);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            app.onDescriptorWrite(g, d, status);
        }
    }
}
