/*
 * Reacts to the agreement signing request sent by LoseWeightSignRunnable and reaches the activity
 * through that runnable's jsBridge. A failure only shows a toast and keeps the current sign
 * status.
 */
package com.valrara.thin.activity;

import com.valrara.thin.net.callback.JsonCallback;
import com.valrara.thin.util.ToastUtil;

import java.util.Map;

import org.json.JSONObject;

class LoseWeightSignResponseListener
        implements JsonCallback {
    final LoseWeightSignRunnable runnable;

    LoseWeightSignResponseListener(LoseWeightSignRunnable signRunnable) {
        this.runnable = signRunnable;
    }

    @Override
    public void onResponse(JSONObject result, Map<String, String> requestParams) {
        ToastUtil.showToast(this.runnable.jsBridge.activity, "发送成功");
        // The status is set before updateSignState reads it. Because LoseWeightSignRunnable does
        // not send at status 2, this blocks a second send.
        this.runnable.jsBridge.activity.signStatus = 2;
        // Runs the page's injected setBtnUnable script to grey out the send button.
        this.runnable.jsBridge.activity.webView.loadUrl("javascript:setBtnUnable()");
        this.runnable.jsBridge.activity.updateSignState(this.runnable.jsBridge.activity.signStatus);
    }

    @Override
    public void onFail(String error) {
        ToastUtil.showToast(this.runnable.jsBridge.activity, "发送失败");
    }
}
