/*
 * Keeps link navigation inside the WebView: each requested URL is loaded into the same view, and
 * returning true stops the system from handling it elsewhere.
 */
package com.valrara.thin.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class TreatmentWebViewClient extends WebViewClient {
    final TreatmentWebActivity activity;

    TreatmentWebViewClient(TreatmentWebActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
    }
}
