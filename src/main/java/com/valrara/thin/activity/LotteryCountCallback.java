/*
 * Reads the user's lottery allowance. A nonzero result code shows the server message in a dialog
 * and stops there. Otherwise the remaining count is stored on the activity and shown in tvCount.
 */
package com.valrara.thin.activity;

import com.valrara.thin.net.callback.JsonCallback;

import java.util.Map;

import org.json.JSONObject;

class LotteryCountCallback implements JsonCallback {
    final LotteryActivity activity;

    LotteryCountCallback(LotteryActivity activity) {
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
        int closeNumber = data.optInt("lottery_number");
        int useNumber = data.optInt("complete_number");
        // There is no clamp. lottery_number 5 and complete_number 2 give 3, and a complete_number
        // larger than lottery_number gives a negative count.
        activity.remainingDraws = closeNumber - useNumber;

        String text = "您的剩余次数：" + activity.remainingDraws + "次";
        activity.tvCount.setText(text);
    }

    @Override
    public void onFail(String error) {
    }
}
