/*
 * Handler for WebViewLogActivity that ignores the message content. If the page has not finished
 * loading, it shows a network-error toast and closes the activity. Once pageLoaded is true,
 * messages have no effect.
 */
package com.valrara.thin.activity;

import android.os.Handler;
import android.os.Message;

import com.valrara.thin.util.ToastUtil;

class NetworkErrorHandler extends Handler {
    final WebViewLogActivity activity;

    NetworkErrorHandler(WebViewLogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message message) {
        if (!this.activity.pageLoaded) {
            ToastUtil.showToast(this.activity, "网络异常，请稍候重试。");
            this.activity.finish();
        }
    }
}
