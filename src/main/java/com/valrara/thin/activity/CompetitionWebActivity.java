/*
 * Shows a debate recruitment page in a WebView and a submit button whose label reflects the user's
 * stored application state. onCreate reads the url, title, image and back-navigation option from
 * the intent. It exposes a JsBridge to page scripts and sets the button text from a preference
 * keyed by topic id and user id. Each onResume sends a state query handled by
 * CompetitionApplyCallback. The button opens CompetitionApplyActivity only when the stored state
 * is not 0, 1 or 2.
 */
package com.valrara.thin.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.TextView;

import com.valrara.thin.R;
import com.valrara.thin.action.TopicActions;
import com.valrara.thin.action.UserManager;
import com.valrara.thin.config.PrefsHelper;
import com.valrara.thin.net.RequestHelper;
import com.valrara.thin.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

public class CompetitionWebActivity extends BaseActivity {
    private WebView webView;
    private String url;
    private String title;
    private String imageUrl;
    /**
     * When true, the back key and left button first step through the WebView history before
     * leaving the screen.
     */
    private boolean needBack = false;
    String topicId;
    /**
     * The labels set in onCreate map 0 to applied and waiting, 1 to failed and 2 to succeeded. -1,
     * the default when nothing is stored, or any other value shows the apply label.
     */
    int competitionState = 0;

    TextView submitButton;

    /**
     * 用于js扩展类
     */
    private class JsBridge {
        private Context context;

        public JsBridge(Context context) {
            this.context = context;
        }

        /**
         * Called from page script as android.closeActivity(); it shows a save message and finishes
         * the activity.
         */
        @JavascriptInterface
        public void closeActivity() {
            ToastUtil.showLong(CompetitionWebActivity.this, "保存成功");
            finish();
        }
    }

    private void queryUserState() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", UserManager.getToken());
        params.put("id", topicId);
        RequestHelper.requestJson(this, "https://api.example/thin/api/v1/debate/query_user_state.json",
                params, new CompetitionApplyCallback(this), false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        url = getIntent().getStringExtra("url");
        imageUrl = getIntent().getStringExtra("imageUrl");
        title = getIntent().getStringExtra("title");
        needBack = getIntent().getBooleanExtra("needBack", false);
        topicId = getIntent().getStringExtra("topic_id");
        setRightImage(R.drawable.more);
        setLeftImage(R.drawable.icon_back);
        webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        JsBridge jsBridge = new JsBridge(this);
        // Page scripts reach the JsBridge methods through the global object named android.
        webView.addJavascriptInterface(jsBridge, "android");
        if (url != null) {
            // The ?have suffix is appended to whatever url the intent supplied.
            webView.loadUrl(url + "?have");
        }
        webView.setWebViewClient(new CompetitionWebViewClient(this));
        submitButton = (TextView) findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(this);
        // The key joins the prefix, topic id and user id, so state is kept per user per topic; for
        // example, topic 12 and user 7 give prefs_competition_state127.
        competitionState = PrefsHelper.getInt(this, "prefs_competition_state" + topicId + UserManager.getUserId(),
                -1);
        if(competitionState == 0){
            submitButton.setText("你已申请，请等待结果公布");
        } else if( competitionState == 1 ){
            submitButton.setText("申请失败");
        } else if(competitionState == 2){
            submitButton.setText("申请成功");
        } else {
            submitButton.setText("我要申请");
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_competition_web_layout;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // The back key is consumed only when the WebView has history and needBack is set;
        // otherwise normal key handling applies.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack() && needBack) {
            webView.goBack(); // goBack()表示返回WebView的上一页面
            return true;
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The state is queried again on every resume, including when returning from the
        // application screen.
        queryUserState();
    }

    @Override
    public String getTitleText() {
        // Falls back to an empty title when the name extra is missing.
        String name = getIntent().getStringExtra("name");
        if (!TextUtils.isEmpty(name)) {
            return name;
        }
        return "";
    }

    @Override
    protected void onRightClick(View v) {
        TopicActions.shareTopic(this, "瘦啦", "瘦身话题辩手招募", url, "", "");
    }

    @Override
    protected void onOtherClick(View v) {
        if (v.getId() == R.id.btn_submit) {
            // The state is read again from preferences rather than from the field, so a value
            // stored since onCreate is respected.
            int state = PrefsHelper.getInt(this, "prefs_competition_state" + topicId + UserManager.getUserId(),
                    -1);
            if (state != 0 && state != 2 && state != 1) {
                Intent intent = new Intent();
                intent.setClass(this, CompetitionApplyActivity.class);
                intent.putExtra("topic_id", topicId);
                startActivity(intent);
            }
        }
    }

    @Override
    protected void onLeftClick(View v) {
        // Mirrors onKeyDown, so the on-screen back button and the hardware back key behave the
        // same way.
        if (webView.canGoBack() && needBack) {
            webView.goBack();
        } else {
            super.onLeftClick(v);
        }
    }
}
