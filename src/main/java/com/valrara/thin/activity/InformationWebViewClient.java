/*
 * WebView client for the information detail screen that loads each requested URL in the same
 * WebView rather than leaving it to the system.
 */
package com.valrara.thin.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class InformationWebViewClient extends WebViewClient {

    final InformationDetailActivity activity;

    InformationWebViewClient(InformationDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // keep navigation inside this WebView
        view.loadUrl(url);
        // Returning true tells the WebView that this client has handled the load.
        return true;
    }
}
