package com.valrara.thin.bodyfat;

/**
 * 设备连接状态回调接口
 */
public interface ScaleCallback {

    /**
     * 连接成功
     */
    void onConnected();

    /**
     * 断开连接
     */
    void onDisconnected();

    /**
     * 开始测量
     */
    void onMeasureStart();

    /**
     * 数据回调
     */
    void onDataReceived();

    /**
     * 失败回调
     * @param error 错误说明
     * @param errorCode 错误码
     */
    void onError(String error, int errorCode);
}
