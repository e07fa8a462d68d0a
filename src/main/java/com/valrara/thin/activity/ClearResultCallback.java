/*
 * Reacts to the outcome of a JSON request on behalf of a TurntableDrawActivity: a successful
 * response shows a confirmation toast on that activity, and a failure is ignored silently.
 */
package com.valrara.thin.activity;

import com.valrara.thin.net.callback.JsonCallback;
import com.valrara.thin.util.ToastUtil;

import java.util.Map;

import org.json.JSONObject;

class ClearResultCallback implements JsonCallback {
    final TurntableDrawActivity activity;

    ClearResultCallback(TurntableDrawActivity turntableDrawActivity) {
        this.activity = turntableDrawActivity;
    }

    @Override
    public void onResponse(JSONObject json, Map<String, String> headers) {
        ToastUtil.showToast(this.activity, "清除成功");
    }

    @Override
    public void onFail(String err) {
    }
}
