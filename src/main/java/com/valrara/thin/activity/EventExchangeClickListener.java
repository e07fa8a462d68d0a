/*
 * Handles the choice in the exchange confirmation dialog on the event item screen. The dialog is
 * always dismissed. For any button other than BUTTON_POSITIVE, an exchange request with the item
 * id and user token is sent, and the reply goes to the activity's responseCallback.
 */
package com.valrara.thin.activity;

import android.content.DialogInterface;

import com.valrara.thin.action.UserManager;
import com.valrara.thin.net.RequestHelper;

import java.util.HashMap;
import java.util.Map;

class EventExchangeClickListener
        implements DialogInterface.OnClickListener {
    final EventItemDetailActivity activity;

    EventExchangeClickListener(EventItemDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (which != DialogInterface.BUTTON_POSITIVE) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("id", String.valueOf(this.activity.itemId));
            params.put("token", UserManager.getToken());
            // The final false argument is passed to RequestHelper unchanged; its meaning is
            // defined there.
            RequestHelper.requestJson(this.activity, "https://api.weightloss.example/api/v1/activity/exchange", params, this.activity.responseCallback, false);
        }
    }
}
