/*
 * Treats any response as success: it shows the check-in toast and finishes PublicForumActivity
 * without reading the body. A failed request does nothing, so the screen stays open.
 */
package com.valrara.thin.activity;

import com.valrara.thin.net.callback.JsonCallback;
import com.valrara.thin.util.ToastUtil;

import java.util.Map;

import org.json.JSONObject;

class PublicForumCheckInCallback implements JsonCallback {
    final PublicForumActivity activity;

    PublicForumCheckInCallback(PublicForumActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFail(String error) {
    }

    @Override
    public void onResponse(JSONObject response, Map<String, String> params) {
        ToastUtil.showMessage(activity, "打卡成功");
        activity.finish();
    }
}
