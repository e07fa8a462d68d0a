/*
 * Shows a URL from the intent in a WebView with JavaScript on, and lets the page close the screen
 * through a bridge named android. The title bar text comes from the name extra, while sharing uses
 * the title, url and imageUrl extras. With needBack set, both the hardware back key and the left
 * title button step back through the page history before leaving the screen.
 */
package com.valrara.thin.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.valrara.thin.R;
import com.valrara.thin.action.TopicActions;
import com.valrara.thin.util.ToastUtil;

public class WebViewActivity extends BaseActivity {

  private WebView webView;
  private String url;
  private String imageUrl;
  private String title;
  private boolean needBack = false;

  @Override
  public String getTitleText() {
    String title = getIntent().getStringExtra("name");
    if (!TextUtils.isEmpty(title)) {
      return title;
    }
    return "";
  }

  @Override
  protected void onRightClick(View v) {
    TopicActions.shareTopic(this, title, "", url, imageUrl, "");
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    url = getIntent().getStringExtra("url");
    imageUrl = getIntent().getStringExtra("imageUrl");
    title = getIntent().getStringExtra("title");
    needBack = getIntent().getBooleanExtra("needBack", false);

    // The share button appears only when both the title and the image URL are present, since
    // onRightClick shares them.
    if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(imageUrl)) {
      setRightImage(R.drawable.more);
    }
    setLeftImage(R.drawable.icon_back);

    webView = (WebView) findViewById(R.id.webview);
    webView.getSettings().setJavaScriptEnabled(true);
    webView.addJavascriptInterface(new JsCloseInterface(this), "android");
    if (url != null) {
      webView.loadUrl(url);
    }
    // Links the page opens are then loaded into this same view by LocalUrlWebViewClient.
    webView.setWebViewClient(new LocalUrlWebViewClient(this));
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if ((keyCode == KeyEvent.KEYCODE_BACK)) {
      if (webView.canGoBack() && needBack) {
        webView.goBack();
        return true;
      }
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  protected void onLeftClick(View v) {
    if (webView.canGoBack() && needBack) {
      webView.goBack();
    } else {
      super.onLeftClick(v);
    }
  }

  @Override
  public int getLayoutId() {
    return R.layout.activity_web_layout;
  }

  private class JsCloseInterface {
    private Context context;

    public JsCloseInterface(Context context) {
      this.context = context;
    }

    /**
     * Called by page script as android.closeActivity(): shows a saved toast, then finishes the
     * activity.
     */
    @JavascriptInterface
    public void closeActivity() {
      ToastUtil.showSuccessToast(WebViewActivity.this, "保存成功");
      finish();
    }
  }

}
