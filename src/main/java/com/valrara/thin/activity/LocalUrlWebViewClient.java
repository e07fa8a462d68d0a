/*
 * Loads every link the page opens into the same WebView and returns true, so the system never
 * handles that navigation itself.
 */
package com.valrara.thin.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class LocalUrlWebViewClient extends WebViewClient {
    final WebViewActivity activity;

    LocalUrlWebViewClient(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
    }
}
