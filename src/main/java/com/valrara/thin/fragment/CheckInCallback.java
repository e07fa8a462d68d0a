/*
 * Treats any reply to the check-in request as success: it shows a toast and closes the hosting
 * activity without reading the reply, while failures are ignored.
 */
package com.valrara.thin.fragment;

import com.valrara.thin.net.callback.JsonCallback;
import com.valrara.thin.util.ToastUtil;

import java.util.Map;

import org.json.JSONObject;

class CheckInCallback implements JsonCallback {

    final MainFragment owner;

    CheckInCallback(MainFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onResponse(JSONObject response, Map<String, String> paramsMap) {
        ToastUtil.show(owner.activity, "打卡成功");
        if (owner.activity != null) {
            owner.activity.finish();
        }
    }

    @Override
    public void onFail(String json) {

    }
}
