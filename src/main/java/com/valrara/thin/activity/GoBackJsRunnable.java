/*
 * Runnable that makes the page in WebViewLogActivity's web view run its goBackButton script
 * function. It does nothing when the web view is null.
 */
package com.valrara.thin.activity;

class GoBackJsRunnable implements Runnable {
    final WebViewLogActivity activity;

    GoBackJsRunnable(WebViewLogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (this.activity.webView != null) {
            this.activity.webView.loadUrl("javascript:goBackButton()");
        }

    }
}
