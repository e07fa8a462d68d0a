/*
 * Handles the lottery prize log request. A success parses the JSON into a LotteryUserPrizeBean and
 * passes its data to the prize adapter. Both paths stop the refresh spinner first. A non-zero
 * result code, missing data or a failed request all give the adapter null.
 */
package com.valrara.thin.activity;

import com.google.gson.Gson;
import com.valrara.thin.net.callback.JsonCallback;
import com.valrara.thin.model.LotteryUserPrizeBean;

import java.util.Map;

import org.json.JSONObject;

class LotteryLogResponseCallback implements JsonCallback {

    final LotteryLogActivity activity;

    LotteryLogResponseCallback(LotteryLogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(JSONObject response, Map<String, String> headers) {
        activity.refreshLayout.setRefreshing(false);
        Gson gson = new Gson();
        // Gson parses the response's string form into the type captured by PrizeListTypeToken.
        LotteryUserPrizeBean bean = gson.fromJson(response.toString(), new PrizeListTypeToken(this).getType());
        if (bean.getResult().getCode() == 0
                && bean.getData() != null) {
            activity.prizeAdapter.setNewData(bean.getData());
        } else {
            activity.prizeAdapter.setNewData(null);
        }
    }

    @Override
    public void onFail(String msg) {
        activity.refreshLayout.setRefreshing(false);
        activity.prizeAdapter.setNewData(null);
    }
}
