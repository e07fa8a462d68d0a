/*
 * Marks a guessing-game result as shown once its dialog closes, so WorldCupGussResponseListener
 * does not show it again.
 */
package com.valrara.thin.activity;

import android.content.DialogInterface;
import android.text.TextUtils;

import com.valrara.thin.config.PrefsHelper;

class WcGussResultDismissListener
        implements DialogInterface.OnDismissListener {
    final WorldCupGussResponseListener listener;
    final String priceCode;
    final String id;
    final String priceType;

    WcGussResultDismissListener(WorldCupGussResponseListener responseListener, String priceCode, String id, String priceType) {
        this.listener = responseListener;
        this.priceCode = priceCode;
        this.id = id;
        this.priceType = priceType;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // remember that this result has been shown
        if (TextUtils.isEmpty(this.priceCode))
            PrefsHelper.putBoolean(this.listener.activity, "prefs_key_wc_show_price_result_guss" + this.id + this.priceType, true);
        else
            PrefsHelper.putBoolean(this.listener.activity, "prefs_key_wc_show_price_result_guss" + this.priceCode, true);
    }
}
