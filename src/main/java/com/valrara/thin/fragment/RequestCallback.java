/*
 * Turns JSON request results into actions on a BaseTitleFragment: failures become a toast, and
 * replies are routed by the "code" field of their "result" object.
 */
package com.valrara.thin.fragment;

import com.valrara.thin.net.callback.JsonCallback;

import java.util.Map;

import org.json.JSONObject;

class RequestCallback implements JsonCallback {

    final BaseTitleFragment fragment;

    RequestCallback(BaseTitleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFail(String erroInfo) {
        fragment.showToast(erroInfo);
    }

    @Override
    public void onResponse(JSONObject json, Map<String, String> params) {
        // Replies that arrive after the fragment has lost its activity are dropped.
        if (fragment.activity == null) {
            return;
        }
        if (json != null) {
            JSONObject result = json.optJSONObject("result");
            // A reply without a "result" object is ignored silently.
            if (result == null) {
                return;
            }
            String code = result.optString("code");
            // "0" passes the whole reply to onDataLoaded, "4014" reruns initData, and any other
            // code shows the server's message.
            if ("0".equals(code)) {
                fragment.onDataLoaded(json);
            } else if ("4014".equals(code)) {
                fragment.initData();
            } else {
                fragment.showToast(result.optString("message"));
            }
        }
    }
}
