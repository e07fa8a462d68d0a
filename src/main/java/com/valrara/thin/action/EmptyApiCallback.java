/*
 * Ignores both the failure message and the response, so a request given this callback has no
 * visible outcome.
 */
package com.valrara.thin.action;

import com.valrara.thin.net.callback.JsonCallback;

import java.util.Map;

import org.json.JSONObject;

/**
 * 空响应回调
 */
final class EmptyApiCallback implements JsonCallback {
    @Override
    public void onFail(String messages) {

    }

    @Override
    public void onResponse(JSONObject response, Map<String, String> headers) {
    	
    }
}
