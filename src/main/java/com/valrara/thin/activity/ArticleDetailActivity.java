/*
 * Loads the url extra in a JavaScript-enabled WebView under a titled bar. It shows a share action
 * only when a share address is given.
 */
package com.valrara.thin.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.valrara.thin.R;
import com.valrara.thin.action.TopicActions;

/**
 * 文章 (试用报告) 网页: extras article_title, url, image, share_url; 有分享地址时右上角可分享.
 */
public class ArticleDetailActivity extends BaseActivity {

    private String title;
    private String imageUrl;
    private String shareUrl;

    @Override
    public int getLayoutId() {
        return R.layout.activity_web_layout;
    }

    @Override
    public String getTitleText() {
        // Reads the intent directly, because the base onCreate calls this method before the title
        // field below is assigned.
        String title = getIntent().getStringExtra("article_title");
        return TextUtils.isEmpty(title) ? "试用报告" : title;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title = getIntent().getStringExtra("article_title");
        imageUrl = getIntent().getStringExtra("image");
        shareUrl = getIntent().getStringExtra("share_url");
        setLeftImage(R.drawable.icon_back);
        // The right image, and so onRightClick, is only set up when share_url is non-empty.
        if (!TextUtils.isEmpty(shareUrl)) {
            setRightImage(R.drawable.more);
        }
        WebView webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new UrlOverrideClient(this));
        String url = getIntent().getStringExtra("url");
        // With no url extra, the page stays blank.
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    protected void onRightClick(View v) {
        // Shares using the stored title, share address and image, and passes empty strings for the
        // other two arguments.
        TopicActions.shareTopic(this, title, "", shareUrl, imageUrl, "");
    }
}
