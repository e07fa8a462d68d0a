/*
 * Gson TypeToken subclass whose getType yields LotteryUserPrizeBean, used to parse the prize log
 * response; the outer callback is only stored.
 */
package com.valrara.thin.activity;

import com.google.gson.reflect.TypeToken;
import com.valrara.thin.model.LotteryUserPrizeBean;

class PrizeListTypeToken extends TypeToken<LotteryUserPrizeBean> {

    final LotteryLogResponseCallback outer;

    PrizeListTypeToken(LotteryLogResponseCallback outer) {
        this.outer = outer;
    }
}
