/*
 * Pairs a scanned BluetoothDevice with its name and signal strength. Two entries are equal when
 * their device addresses match.
 */
package com.valrara.thin.bodyfat;

import android.bluetooth.BluetoothDevice;

/**
 * 已经扫描到的蓝牙设备
 */
public class ScannedDevice {

    public BluetoothDevice device;
    public String name;
    public int rssi;

    public ScannedDevice(BluetoothDevice device, String name, int rssi) {
        this.device = device;
        this.name = name;
        this.rssi = rssi;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof ScannedDevice) {
            ScannedDevice that = (ScannedDevice) o;
            // Both objects need a non-null device.
            return this.device.getAddress().equals(that.device.getAddress());
        } else {
            return super.equals(o);
        }
    }

    //创建一个类用来快速判断是否有相等的设备
    public static class DeviceAddressKey {
        public String address;

        //此类会重写 equals 方法，直接与 ScannedDevice 比较是否相等。这样调用集合的 contains 时传递此类的实例就可以避免创建多余的 ScannedDevice 实例
        @Override
        public boolean equals(Object o) {
            // The match works only with the key as receiver, because ScannedDevice.equals returns
            // false for a key. contains(key) works because it calls key.equals on each element.
            if (o instanceof ScannedDevice) {
                ScannedDevice that = (ScannedDevice) o;
                return this.address.equals(that.device.getAddress());
            } else {
                return super.equals(o);
            }
        }
    }
}
