/*
 * Handles the lottery token response. With result code 0 it stores token and open_id on the
 * activity and then asks for the draw count. A nonzero code, or a failed request, shows the
 * message in a dialog instead.
 */
package com.valrara.thin.activity;

import com.valrara.thin.net.callback.JsonCallback;

import java.util.Map;

import org.json.JSONObject;

class LotteryTokenCallback implements JsonCallback {
    final LotteryActivity activity;

    LotteryTokenCallback(LotteryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(JSONObject response, Map<String, String> params) {
        final JSONObject result = response.optJSONObject("result");
        int code = result.optInt("code");
        String msg = result.optString("message");
        if (code != 0) {
            activity.showResultDialog("提示", msg);
            return;
        }

        JSONObject data = response.optJSONObject("data");
        activity.token = data.optString("token");
        activity.openId = data.optString("open_id");
        activity.loadDrawCount();
    }

    @Override
    public void onFail(String error) {
        activity.showResultDialog("提示", error);
    }
}
