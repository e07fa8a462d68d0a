/*
 * Shows the outcome of a World Cup guess in a WcGussResultDialog, at most once per result. A
 * preference flag keyed by the prize code, or by id plus type when the code is empty, records a
 * shown result. WcGussResultDismissListener writes that flag when the dialog closes.
 */
package com.valrara.thin.activity;

import android.text.TextUtils;

import com.valrara.thin.config.PrefsHelper;
import com.valrara.thin.net.callback.JsonCallback;
import com.valrara.thin.widget.WcGussResultDialog;

import java.util.Map;

import org.json.JSONObject;

class WorldCupGussResponseListener
        implements JsonCallback {
    final WorldCupGussActivity activity;

    WorldCupGussResponseListener(WorldCupGussActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(JSONObject result, Map<String, String> requestParams) {
        if (result != null) {
            JSONObject data = result.optJSONObject("data");
            if (data != null) {
                String phone = data.optString("phone");
                String term = data.optString("term");
                String priceCode = data.optString("code");
                String priceType = data.optString("type");
                String id = data.optString("id");
                // show each result only once
                if (TextUtils.isEmpty(priceCode) ? PrefsHelper.getBoolean(this.activity, "prefs_key_wc_show_price_result_guss" + id + priceType, false) : PrefsHelper.getBoolean(this.activity, "prefs_key_wc_show_price_result_guss" + priceCode, false))
                    return;
                WcGussResultDialog dialog = new WcGussResultDialog(this.activity, priceCode, priceType, term, phone);
                // The dismiss listener receives the same code, id and type, so it writes the key
                // checked above.
                dialog.setOnDismissListener(new WcGussResultDismissListener(this, priceCode, id, priceType));
                dialog.show();
            }
        }
    }

    @Override
    public void onFail(String error) {

    }
}
