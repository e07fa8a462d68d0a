/*
 * Captures LotteryPrizeCallbackBean as a generic Type through Gson's TypeToken, so that
 * LotteryStartCallback can pass it to fromJson.
 */
package com.valrara.thin.activity;

import com.google.gson.reflect.TypeToken;
import com.valrara.thin.model.LotteryPrizeCallbackBean;

class LotteryPrizeCallbackTypeToken extends TypeToken<LotteryPrizeCallbackBean> {
    final LotteryStartCallback owner;

    LotteryPrizeCallbackTypeToken(LotteryStartCallback owner) {
        this.owner = owner;
    }
}
