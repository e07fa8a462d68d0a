/*
 * Parses the prize list response with Gson into LotteryPrizeListBean. When the result code is 0
 * and data is present, the prizes are kept on the activity and passed to lotteryView if that view
 * exists.
 */
package com.valrara.thin.activity;

import com.google.gson.Gson;
import com.valrara.thin.model.LotteryPrizeListBean;
import com.valrara.thin.net.callback.JsonCallback;

import java.util.Map;

import org.json.JSONObject;

class LotteryPrizeListCallback implements JsonCallback {
    final LotteryActivity activity;

    LotteryPrizeListCallback(LotteryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(JSONObject response, Map<String, String> params) {
        // The JSONObject is turned back into JSON text, which is the form Gson reads here.
        LotteryPrizeListBean bean = new Gson().fromJson(response.toString(), new LotteryPrizeListTypeToken(this).getType());
        if (bean.getResult().getCode() == 0 && null != bean.getData()) {
            activity.prizes = bean.getData();
            if (null != activity.lotteryView)
                activity.lotteryView.setData(bean.getData());
        }
    }

    @Override
    public void onFail(String error) {
    }
}
