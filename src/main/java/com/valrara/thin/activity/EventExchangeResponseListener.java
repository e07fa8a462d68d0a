/*
 * Checks the reply to an exchange request and, on success, shows a confirmation dialog whose
 * button is handled by EventExchangeSuccessClickListener. Success means a "result" object with
 * code 0.
 */
package com.valrara.thin.activity;

import com.valrara.thin.net.callback.JsonCallback;
import com.valrara.thin.util.DialogUtils;

import java.util.Map;

import org.json.JSONObject;

class EventExchangeResponseListener
        implements JsonCallback {
    final EventItemDetailActivity activity;

    EventExchangeResponseListener(EventItemDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(JSONObject result, Map<String, String> requestParams) {
        JSONObject data = result.optJSONObject("result");
        // A missing "result" object or a nonzero code returns without showing anything, and
        // failures are ignored as well.
        if ((data == null) || (data.optInt("code") != 0)) {
            return;
        }
        DialogUtils.showConfirmDialog(this.activity, "兑换成功！", "在“我-我的代金券”中\n查看已兑换的代金券\n", "确定", null, new EventExchangeSuccessClickListener(this));
    }

    @Override
    public void onFail(String error) {

    }
}
