/*
 * Handles the server reply to a count request made for a share action. When result.code is "0", it
 * shows a toast and raises the owning activity's displayed count by one; failures are ignored.
 */
package com.valrara.thin.activity;

import android.text.TextUtils;

import com.valrara.thin.ThinApp;
import com.valrara.thin.net.callback.JsonCallback;
import com.valrara.thin.util.CommonUtils;
import com.valrara.thin.util.ToastUtil;

import java.util.Map;

import org.json.JSONObject;

class InformationDetailCountCallback implements JsonCallback {

    final ShareActionListener owner;

    InformationDetailCountCallback(ShareActionListener owner) {
        this.owner = owner;
    }

    @Override
    public void onResponse(final JSONObject result, final Map<String, String> responseHeaders) {
        final JSONObject resultInfo = result.optJSONObject("result");
        // A missing code fails the comparison with "0", so no update happens.
        final String resultCode = resultInfo.optString("code");
        if (TextUtils.equals(resultCode, "0")) {
            ToastUtil.show(ThinApp.instance, "完成");
            // The count is kept as a string. For example, replyNumber "41" displays
            // formatCount(42) and is saved back as "42".
            owner.activity.viewNumberView.setText(CommonUtils.formatCount(
                    CommonUtils.toInt(owner.activity.replyNumber) + 1));
            owner.activity.replyNumber = String.valueOf(CommonUtils.toInt(owner.activity.replyNumber) + 1);
        }
    }

    @Override
    public void onFail(final String code) {

    }
}
