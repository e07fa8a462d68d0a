package com.valrara.thin.net.callback;

import java.util.Map;

import org.json.JSONObject;

/**
 * JSON 请求的回调，在主线程执行
 */
public interface JsonCallback {

    /**
     * @param response 服务器返回的 JSON
     * @param params   请求时的参数
     */
    void onResponse(JSONObject response, Map<String, String> params);

    /**
     * 网络、HTTP 或解析错误
     */
    void onFail(String message);
}
