/*
 * Shows a success toast and closes the forum screen after a post request succeeds. A failure is
 * ignored, so the screen stays open.
 */
package com.valrara.thin.activity;

import com.valrara.thin.net.callback.JsonCallback;
import com.valrara.thin.util.ToastUtil;

import java.util.Map;

import org.json.JSONObject;

class PublicForumPostResponseListener
        implements JsonCallback {
    final PublicForumActivity activity;

    PublicForumPostResponseListener(PublicForumActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(JSONObject result, Map<String, String> requestParams) {
        ToastUtil.showMessage(this.activity, "发帖成功");
        this.activity.finish();
    }

    @Override
    public void onFail(String error) {
    }
}
