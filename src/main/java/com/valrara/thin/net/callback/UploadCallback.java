package com.valrara.thin.net.callback;

/**
 * 文件上传的回调，在主线程执行
 */
public interface UploadCallback {

    /**
     * @param url       上传后的地址
     * @param localPath 上传的本地文件
     */
    void onSuccess(String url, String localPath);

    void onFail(String error, String localPath);
}
