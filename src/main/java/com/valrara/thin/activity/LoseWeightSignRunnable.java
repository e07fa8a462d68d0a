/*
 * Sends the customer's signature picture with the user token to the agreement signing endpoint.
 * LoseWeightSignResponseListener handles the reply.
 */
package com.valrara.thin.activity;

import android.text.TextUtils;

import com.valrara.thin.action.UserManager;
import com.valrara.thin.net.RequestHelper;

import java.util.HashMap;
import java.util.Map;

class LoseWeightSignRunnable
        implements Runnable {
    final LoseWeightAgreementActivity.JsBridge jsBridge;

    LoseWeightSignRunnable(LoseWeightAgreementActivity.JsBridge jsBridge) {
        this.jsBridge = jsBridge;
    }

    @Override
    public void run() {
        // Sends only with a non-empty signature and a sign status of 0, 1 or 3. Status 2, set
        // after a successful send, and other statuses do nothing.
        if ((!TextUtils.isEmpty(this.jsBridge.activity.signature)) && ((this.jsBridge.activity.signStatus == 0) || (this.jsBridge.activity.signStatus == 1) || (this.jsBridge.activity.signStatus == 3))) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("token", UserManager.getToken());
            params.put("pic", this.jsBridge.activity.signature);
            RequestHelper.requestJson(this.jsBridge.activity, "https://api.weightloss.example/api/v1/diagnosis/agreement/sign_by_customer", params, new LoseWeightSignResponseListener(this), false);
        }
    }
}
