/*
 * Shows an article or a sample case in a WebView. The "isSample" extra picks the layout and the
 * title. The page url, counts, share title and image come from intent extras. When an article id
 * is present, the bottom bar stays visible and the article is queried, with the reply going to
 * ArticleLikeCallback. The like button sends a toggle handled by ArticleLikeToggleCallback, the
 * right icon opens a share dialog, and page script can close the screen through the "android"
 * bridge.
 */
package com.valrara.thin.activity;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrara.thin.R;
import com.valrara.thin.action.UserManager;
import com.valrara.thin.config.PrefsHelper;
import com.valrara.thin.model.ShareModel;
import com.valrara.thin.net.RequestHelper;
import com.valrara.thin.util.CommonUtils;
import com.valrara.thin.util.ToastUtil;
import com.valrara.thin.widget.ShareDialogNew;

import java.util.HashMap;
import java.util.Map;

public class InformationDetailActivity extends BaseActivity {

    TextView viewNumberView;

    private TextView replyView;

    TextView likeNumberView;

    private LinearLayout buttonBar;

    String articleId;

    private String url;

    String replyNumber;

    private String viewNumber;

    int likeNumber;

    /**
     * 0 means not liked. likeArticle then sends state 1 for a logged-in user, and sends 0 for any
     * other value.
     */
    int likeState;

    private String imageUrl;

    private String name;

    private boolean needBack = false;

    private WebView webView;

    @Override
    public int getLayoutId() {
        if (getIntent().getBooleanExtra("isSample", false)) {
            return R.layout.activity_sample_detail_layout;
        } else {
            return R.layout.activity_article_detail_layout;
        }
    }

    @Override
    public String getTitleText() {
        return getIntent().getBooleanExtra("isSample", false) ? "案例详情" : "知识详情";
    }

    @Override
    protected void onOtherClick(View v) {
        if (v.getId() == R.id.ll_like) {
            likeArticle();
        }
    }

    @Override
    protected void onLeftClick(View v) {
        // Steps back in the web history only when needBack is set and there is history. Otherwise
        // the base behaviour runs.
        if (webView.canGoBack() && needBack) {
            webView.goBack();
        } else {
            super.onLeftClick(v);
        }

    }

    @Override
    protected void onRightClick(View v) {
        // The click-index callback does nothing, and platform events go to ShareActionListener.
        ShareDialogNew dialog = new ShareDialogNew(this, clickIndex -> {
        });
        dialog.setPlatformActionListener(new ShareActionListener(this));
        ShareModel shareModel = new ShareModel();
        shareModel.setImageUrl(imageUrl);
        shareModel.setText("");
        shareModel.setTitle(name);
        // An empty page url is replaced by a fixed server address before sharing, and the url
        // field keeps that replacement afterwards.
        if (TextUtils.isEmpty(url)) {
            url = "http://server.example";
        }
        shareModel.setUrl(url);
        dialog.initShareParams(shareModel);
        dialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewNumberView = (TextView) findViewById(R.id.tv_view_num);
        replyView = (TextView) findViewById(R.id.tv_reply);
        replyView.setText("推荐");
        likeNumberView = (TextView) findViewById(R.id.tv_like_num);
        buttonBar = (LinearLayout) findViewById(R.id.ll_btn);
        findViewById(R.id.ll_like).setOnClickListener(this);
        url = getIntent().getStringExtra("url");
        articleId = getIntent().getStringExtra("article_id");
        if (TextUtils.isEmpty(articleId)) {
            // Without an article id the view and like bar is hidden, and loadArticle is not called
            // further down.
            buttonBar.setVisibility(View.GONE);
        }
        viewNumber = getIntent().getStringExtra("view_number");
        likeNumber = getIntent().getIntExtra("like_number", 0);
        replyNumber = getIntent().getStringExtra("reply_number");
        // The view-count text is filled from the reply_number extra after it passes through
        // CommonUtils.toInt.
        viewNumberView.setText(CommonUtils.formatCount(CommonUtils.toInt(replyNumber)));
        likeNumberView.setText(CommonUtils.formatCount(likeNumber));
        imageUrl = getIntent().getStringExtra("imageUrl");
        name = getIntent().getStringExtra("name");
        needBack = getIntent().getBooleanExtra("needBack", false);
        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(imageUrl)) {
            // The share icon appears only when both a name and an image url were passed.
            setRightImage(R.drawable.more);
        }
        setLeftImage(R.drawable.icon_back);
        webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // Exposes JsBridge to page scripts under the name "android". Only its methods marked
        // @JavascriptInterface can be called.
        webView.addJavascriptInterface(new JsBridge(this), "android");
        if (url != null) {
            webView.loadUrl(url);
        }
        webView.setWebViewClient(new InformationWebViewClient(this));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop on, compatibility mode lets a secure page load some insecure content,
            // such as images.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        if (!TextUtils.isEmpty(articleId)) {
            loadArticle();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Uses the same rule as onLeftClick for the hardware back key. Returning true consumes the
        // key, so the activity stays open while web history remains.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack() && needBack) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * A logged-in user toggles the like based on likeState. A guest can only send state 1. The
     * guest path returns without a request when the preference "likeArticle" plus the id is
     * already true; for article 42 the key is likeArticle42.
     */
    private void likeArticle() {
        Map<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(UserManager.getToken())) {
            params.put("token", UserManager.getToken());
            params.put("state", likeState == 0 ? "1" : "0");
        } else {
            // without a login an article can be liked only once
            if (PrefsHelper.getBoolean(this, "likeArticle" + articleId, false)) {
                return;
            }
            params.put("state", "1");
        }
        params.put("id", articleId);
        RequestHelper.requestJson(this, "https://server.example/thin/api/v1/article/like_article", params,
                new ArticleLikeToggleCallback(this), true);
    }


    /**
     * Requests page 1 with size 20 for this article id. The token is included only when the user
     * is logged in.
     */
    private void loadArticle() {
        Map<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(UserManager.getToken())) {
            params.put("token", UserManager.getToken());
        }
        params.put("id", articleId);
        params.put("page", "1");
        params.put("size", "20");
        RequestHelper.requestJson(this, "https://server.example/thin/api/v1/article/query_article", params,
                new ArticleLikeCallback(this), false);
    }

    private class JsBridge {

        private Context context;

        public JsBridge(Context context) {
            this.context = context;
        }

        /**
         * Lets page script end the screen, showing a success toast before finishing the activity.
         */
        @JavascriptInterface
        public void closeActivity() {
            ToastUtil.showToastLong(InformationDetailActivity.this, "保存成功");
            InformationDetailActivity.this.finish();
        }

    }

}
