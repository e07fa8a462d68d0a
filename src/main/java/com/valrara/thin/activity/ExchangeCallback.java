/*
 * Handles a successful response for ItemDetailActivity. It saves the name, phone and address from
 * the request's dataMap, plus today's yyyyMMdd stamp, as per-user default address preferences. It
 * then sends the exchange_item request for the activity's itemId, with the activity's
 * exchangeCallback handling the reply. A failed response and any exception inside this handler are
 * ignored.
 */
package com.valrara.thin.activity;

import com.valrara.thin.ThinApp;
import com.valrara.thin.action.UserManager;
import com.valrara.thin.config.PrefsHelper;
import com.valrara.thin.net.RequestHelper;
import com.valrara.thin.net.callback.JsonCallback;
import com.valrara.thin.util.CommonUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

class ExchangeCallback implements JsonCallback {

	final ItemDetailActivity activity;
	ExchangeCallback(ItemDetailActivity activity){
		this.activity = activity;
	}

    @Override
    public void onFail(String error) {
    }

    @Override
    public void onResponse(JSONObject response, Map<String, String> dataMap) {
    	
        try {
            
            // Keys are suffixed with the user id, so each user keeps separate defaults.
            String timestamp = CommonUtils.formatNow("yyyyMMdd");
            PrefsHelper.putString(ThinApp.instance, "prefs_default_address_timestamp" + UserManager.getUserId(), timestamp);
            PrefsHelper.putString(ThinApp.instance, "prefs_default_name" + UserManager.getUserId(), dataMap.get("name"));
            PrefsHelper.putString(ThinApp.instance, "prefs_default_phone" + UserManager.getUserId(), dataMap.get("phone"));
            PrefsHelper.putString(ThinApp.instance, "prefs_default_address" + UserManager.getUserId(), dataMap.get("address"));

            Map<String, String> params = new HashMap<>();
            params.put("token", UserManager.getToken());
            // The exchange request is only sent from here, after the first request succeeded,
            // which chains the two calls.
            params.put("item_id", String.valueOf(activity.itemId));

            RequestHelper.requestJson(activity,
                    "https://api.example/thin/api/v1/shop/exchange_item.json",
                    params, activity.exchangeCallback, false);
        } catch (Exception e) {

        }

    }

}
