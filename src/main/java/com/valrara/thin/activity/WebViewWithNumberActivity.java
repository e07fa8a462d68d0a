/*
 * Shows a web page in a WebView, with an optional bar of view and like counts for an article.
 * onCreate reads the intent extras and wires a JavaScript bridge named android and a
 * WebViewWithNumberClient. It then either hides the bar and moves the web view below the title
 * bar, or requests the article info. The info is requested again on every resume after the first.
 * The back key and the title bar's back button step back through page history only when needBack
 * is set.
 */
package com.valrara.thin.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrara.thin.R;
import com.valrara.thin.action.TopicActions;
import com.valrara.thin.action.UserManager;
import com.valrara.thin.config.PrefsHelper;
import com.valrara.thin.net.RequestHelper;
import com.valrara.thin.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

public class WebViewWithNumberActivity extends BaseActivity {

    /**
     * 带阅读/点赞数的WebView页面的activity。 返回键可使用网页内部的后退。
     *
     * 需要的intent参数： "article_id" : 文章id，有 后面两个数目才可见，没有则隐藏两个数目。 "title" 和
     * "imageUrl" ：两个都有，标题栏的右侧则显示分享按钮，否则不显示。 "needBack" ： 返回按钮是否使用 H5
     * 页面内部的后退功能，默认false。
     */

    private String url;
    private WebView webView;
    private LinearLayout bottomView;
    private boolean needBack = false;
    // 下面是标题栏右上方分享按钮的
    private String title, imageUrl;

    /**
     * These fields have package access. viewNumText and likeNumText stay null when there is no
     * article id.
     */
    String articleId;
    int likeState, viewCount, likeCount;
    TextView viewNumText, likeNumText;

    /**
     * Set to false on the first onResume, so the info requested in onCreate is not requested a
     * second time.
     */
    private boolean isFirstResume = true;

    @Override
    public int getLayoutId() {
        return R.layout.activity_article_detail_layout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        url = getIntent().getStringExtra("url");
        imageUrl = getIntent().getStringExtra("imageUrl");
        title = getIntent().getStringExtra("title");
        needBack = getIntent().getBooleanExtra("needBack", false);


        // The share button appears only when both title and imageUrl are non-empty; onRightClick
        // passes both of them to shareTopic.
        if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(imageUrl)) {
            setRightImage(R.drawable.more);
        }
        setLeftImage(R.drawable.icon_back);

        webView = (WebView) findViewById(R.id.webview);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // Page script reaches the bridge below through the global name android.
        webView.addJavascriptInterface(new JsBridge(this), "android");
        if (url != null)
            webView.loadUrl(url);

        webView.setWebViewClient(new WebViewWithNumberClient(this));

        articleId = getIntent().getStringExtra("article_id");
        bottomView = (LinearLayout) findViewById(R.id.bottom_view);
        // Without an article id, the bottom bar is hidden. The web view gets a top margin equal to
        // the title height, using RelativeLayout params copied from its current ones.
        if (TextUtils.isEmpty(articleId)) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(webView.getLayoutParams());
            layoutParams.setMargins(0,getResources().getDimensionPixelOffset(R.dimen.title_height),0,0);
            webView.setLayoutParams(layoutParams);

            bottomView.setVisibility(View.GONE);

        } else {
            viewNumText = (TextView) findViewById(R.id.tv_view_num);
            likeNumText = (TextView) findViewById(R.id.tv_like_num);

            // Clicks on these two rows reach onOtherClick, with the activity acting as the
            // listener.
            findViewById(R.id.ll_view).setOnClickListener(this);
            findViewById(R.id.ll_like).setOnClickListener(this);

            loadArticleInfo();
        }
    }

    private class JsBridge {
        private Context hostContext;

        public JsBridge(Context context) {
            this.hostContext = context;
        }

        /**
         * Called from page script; it shows a save-success tip and then finishes the activity.
         */
        @JavascriptInterface
        public void closeActivity() {
            ToastUtil.showTip(WebViewWithNumberActivity.this, "保存成功");
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The page handles back only when it has history and needBack is set. Otherwise the normal
        // back handling runs.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && this.webView.canGoBack() && needBack) {
            this.webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isFirstResume) {
            isFirstResume = false;
        } else {
            loadArticleInfo();
        }
    }

    private void likeArticle() {
        Map<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(UserManager.getToken())) {
            params.put("token", UserManager.getToken());
            // With a token, the request flips the current like state: a nonzero likeState sends 0,
            // and a zero likeState sends 1.
            params.put("state", (likeState != 0) ? "0" : "1");
        } else {
            // Without a token, only a like can be sent, and nothing is sent if the preference
            // "likeArticle" plus the article id is already true. This class only reads that
            // preference.
            boolean isLike = PrefsHelper.getBoolean(this, "likeArticle" + articleId, false);
            if (isLike) {
                return;
            } else {
                params.put("state", "1");
            }
        }
        params.put("id", articleId);

        RequestHelper.requestJson(this,
                "https://api.example/thin/api/v1/article/like_article", params, new WebViewWithNumberToggleCallback(this),
                true);
    }

    /**
     * Asks for the article's info, with the token when there is one, page 1 and size 20. The reply
     * goes to WebViewWithNumberLikeCallback.
     */
    private void loadArticleInfo() {
        Map<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(UserManager.getToken())) {
            params.put("token", UserManager.getToken());
        }
        params.put("id", articleId);
        params.put("page", "1");
        params.put("size", "20");
        RequestHelper.requestJson(this,
                "https://api.example/thin/api/v1/article/query_article", params, new WebViewWithNumberLikeCallback(this), false);
    }

    @Override
    protected void onOtherClick(View v) {
        switch (v.getId()) {
            case R.id.ll_view:
                startActivity(new Intent(this, ReplyActivity.class).putExtra("article_id", articleId));
                break;
            case R.id.ll_like:
                likeArticle();
                break;
        }
    }

    @Override
    public String getTitleText() {
        // The title bar text comes from the name extra, not from the title extra used for sharing.
        // It is empty when the name extra is absent.
        String name = getIntent().getStringExtra("name");
        return !TextUtils.isEmpty(name) ? name : "";
    }

    @Override
    protected void onRightClick(View v) {
        TopicActions.shareTopic(this, title, "", url, imageUrl, "");
    }

    @Override
    protected void onLeftClick(View v) {
        // Applies the same rule as onKeyDown to the title bar's back button.
        if (webView.canGoBack() && needBack) {
            webView.goBack();
        } else {
            super.onLeftClick(v);
        }
    }

}
