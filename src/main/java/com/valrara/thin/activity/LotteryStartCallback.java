/*
 * Handles a draw response. When the result code is 0 and data is present, it starts lotteryView's
 * animation, marks the activity as drawing and reloads the draw count. After 3000 ms it tells
 * lotteryView to stop on the returned prize id.
 */
package com.valrara.thin.activity;

import android.os.Handler;

import com.google.gson.Gson;
import com.valrara.thin.model.LotteryPrizeCallbackBean;
import com.valrara.thin.net.callback.JsonCallback;

import java.util.Map;

import org.json.JSONObject;

class LotteryStartCallback implements JsonCallback {
    final LotteryActivity activity;

    LotteryStartCallback(LotteryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(JSONObject response, Map<String, String> params) {
        LotteryPrizeCallbackBean bean = new Gson().fromJson(response.toString(), new LotteryPrizeCallbackTypeToken(this).getType());
        if (bean.getResult().getCode() == 0 && null != bean.getData()) {
            activity.lotteryView.startGame();
            activity.drawing = true;
            activity.loadDrawCount();
            // new Handler() binds to the calling thread's Looper, so this callback must run on a
            // thread that has one.
            new Handler().postDelayed(() -> activity.lotteryView.tryToStop(bean.getData().getId()), 3000);
        }
    }

    @Override
    public void onFail(String error) {

    }
}
