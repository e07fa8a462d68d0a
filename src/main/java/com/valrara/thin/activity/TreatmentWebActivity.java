/*
 * Shows the page from the url extra in a WebView with JavaScript, DOM storage and zoom enabled,
 * and loads it with the user's token appended as a query parameter. The page can close the screen
 * through a JavaScript bridge. Both the back key and the left title button step back through the
 * web history before leaving.
 */
package com.valrara.thin.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.valrara.thin.R;
import com.valrara.thin.action.UserManager;

public class TreatmentWebActivity extends BaseActivity {
    private WebView webView;
    private String url;
    private String title;

    private String imageUrl;

    @Override
    protected void onLeftClick(View view) {
        // Steps back in the page history first; the base handler runs only when no history is
        // left.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onLeftClick(view);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        url = getIntent().getStringExtra("url");
        imageUrl = getIntent().getStringExtra("imageUrl");
        title = getIntent().getStringExtra("title");

        webView = (WebView) findViewById(R.id.webview);

        WebSettings webSettings = webView.getSettings();

        // Make the zoom controls appear.
        webSettings.setBuiltInZoomControls(true);
        // Turn on this flag for better layout.
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        webSettings.setSavePassword(true);
        webSettings.setSaveFormData(true);
        webSettings.setJavaScriptEnabled(true);

        webSettings.setGeolocationEnabled(true);
        webSettings
                .setGeolocationDatabasePath("/data/data/org.itri.html5webview/databases/");

        // Turn on DOM storage support.
        webSettings.setDomStorageEnabled(true);

        webView.requestFocus();
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        // Exposes closeActivity to page scripts as window.android.closeActivity().
        webView.addJavascriptInterface(new WebJsInterface(this), "android");
        // No page loads when the url extra is missing.
        if (url != null) {
            webView.loadUrl(url + "?token=" + UserManager.getToken());
        }

        webView.setWebViewClient(new TreatmentWebViewClient(this));
    }

    @Override
    public boolean onKeyDown(int keyCoder, KeyEvent event) {
        // Consumes the back key while the WebView has history; otherwise normal back handling
        // applies.
        if (keyCoder == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCoder, event);
    }

    private class WebJsInterface {

        private Context context;

        public WebJsInterface(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public void closeActivity() {
            finish();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_treatment_web_layout;
    }

    @Override
    public String getTitleText() {
        return "";
    }

    @Override
    protected void onOtherClick(View view) {
    }

}
