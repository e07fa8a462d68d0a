/*
 * WebViewClient for ArticleDetailActivity that keeps every navigation inside the same web view. It
 * loads the requested URL itself and returns true, so the system does not handle the URL any other
 * way.
 */
package com.valrara.thin.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class UrlOverrideClient extends WebViewClient {
    final ArticleDetailActivity activity;

    UrlOverrideClient(ArticleDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
    }
}
