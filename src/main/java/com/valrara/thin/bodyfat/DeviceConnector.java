package com.valrara.thin.bodyfat;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

/**
 * 设备连接和通讯方面的接口
 */
public interface DeviceConnector<E extends ScaleCallback> {
    /**
     * 给外部设置观察者
     */
    void setListener(E bodyFatCallback);

    /**
     * 开始扫描指定设备
     */
    void startScan();

    /**
     * 直接连上设备
     * @param mContext
     * @param device
     */
    void connect(Context mContext, BluetoothDevice device);

    /**
     * 手动断开连接
     */
    void disconnect();
}
