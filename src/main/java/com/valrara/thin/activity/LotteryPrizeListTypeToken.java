/*
 * Captures LotteryPrizeListBean as a generic Type through Gson's TypeToken, so that
 * LotteryPrizeListCallback can pass it to fromJson.
 */
package com.valrara.thin.activity;

import com.google.gson.reflect.TypeToken;
import com.valrara.thin.model.LotteryPrizeListBean;

class LotteryPrizeListTypeToken extends TypeToken<LotteryPrizeListBean> {
    final LotteryPrizeListCallback owner;

    LotteryPrizeListTypeToken(LotteryPrizeListCallback owner) {
        this.owner = owner;
    }
}
