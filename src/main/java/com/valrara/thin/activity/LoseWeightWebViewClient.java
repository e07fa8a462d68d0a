/*
 * Keeps link navigation inside the agreement WebView instead of handing URLs to another app.
 */
package com.valrara.thin.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class LoseWeightWebViewClient extends WebViewClient{
    final LoseWeightAgreementActivity activity;

    LoseWeightWebViewClient(LoseWeightAgreementActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        // Returning true tells the WebView that this method has already handled the URL.
        return true;
    }
}
