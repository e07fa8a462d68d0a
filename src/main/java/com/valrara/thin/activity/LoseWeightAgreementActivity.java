/*
 * Shows a weight-loss agreement that the user reads and signs. onCreate wires the views and a
 * WebView, then queryAgreement posts the token and any ids. onResponse, where this activity is its
 * own callback, fills the card number, weights, signature and status. It then calls
 * updateSignState and loadAgreement, which fetches the agreement page as a UTF-8 string. The page
 * can call a JavaScript bridge that posts a runnable to the UI thread. Separately, saveSignBitmap
 * writes a given signature bitmap to a fixed PNG and uploads it.
 */
package com.valrara.thin.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.valrara.thin.R;
import com.valrara.thin.ThinApp;
import com.valrara.thin.action.UserManager;
import com.valrara.thin.config.PathConfig;
import com.valrara.thin.net.RequestHelper;
import com.valrara.thin.net.callback.JsonCallback;
import com.valrara.thin.net.callback.RequestManager;
import com.valrara.thin.net.callback.UploadCallback;
import com.valrara.thin.util.CommonUtils;
import com.valrara.thin.util.image.ImageLoader;
import com.valrara.thin.widget.CustomDialog;
import com.valrara.thin.widget.MyDataPickerDialog;
import com.valrara.thin.widget.SignView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Lint's warning is suppressed because onCreate turns JavaScript on for the agreement WebView.
 */
@SuppressLint({"SetJavaScriptEnabled"})
public class LoseWeightAgreementActivity extends BaseActivity implements JsonCallback {
    String agreementContent;
    String agreementTitle;
    private String agreementUrl;
    private String agreementId;
    private int dialogWidth;
    private String id;
    private EditText cardNoInput;
    private RelativeLayout signLayout;
    private TextView sendStaffView;
    private TextView stateView;
    private View.OnClickListener agreementClickListener;
    Dialog signDialog;
    ImageView signImage;
    ImageLoader imageLoader;
    int signPictureHeight;
    TextView signTextView;
    String signature;
    private String archiveId;
    // A value of 0 means the reply had no customer_info. Values 1 and 3 show the tappable sign
    // text, while 2, 3 and 4 each show a state label.
    int signStatus;
    private boolean readMode = false;

    TextView originalWeightView;
    TextView targetWeightView;
    MyDataPickerDialog weightPicker;

    private final int minWeight = 80;
    private final int maxWeight = 350;
    private final int defaultOriginalWeight = 140;
    private final int defaultTargetWeight = 120;
    WebView webView;
    SignView signView;
    private UploadCallback uploadCallback;

    // Both callbacks are created once here, so updateSignState attaches and removes the same
    // listener instance each time.
    public LoseWeightAgreementActivity() {
        this.agreementClickListener = new LoseWeightAgreementClickListener(this);
        this.uploadCallback = new SignUploadCallback(this);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // agreement_id and archive_id may be absent; queryAgreement leaves out any that are empty.
        this.readMode = this.getIntent().getBooleanExtra("read_mode", false);
        this.id = this.getIntent().getStringExtra("id");
        this.agreementId = this.getIntent().getStringExtra("agreement_id");
        this.archiveId = this.getIntent().getStringExtra("archive_id");
        this.setLeftImage(R.drawable.icon_back);
        this.signLayout = (RelativeLayout) this.findViewById(R.id.sign_layout);
        this.signImage = (ImageView) this.findViewById(R.id.sign_img);
        this.signTextView = (TextView) this.findViewById(R.id.sign_tv);
        this.stateView = (TextView) this.findViewById(R.id.state_tv);
        this.sendStaffView = (TextView) this.findViewById(R.id.send_staff_tv);
        this.imageLoader = new ImageLoader(this);
        // The cast requires the application object to be a ThinApp, whose cache is shared with
        // this loader.
        this.imageLoader.setImageCache(((ThinApp) this.getApplicationContext()).getCache());
        this.signPictureHeight = this.getResources().getDimensionPixelOffset(R.dimen.sign_picture_height);
        this.cardNoInput = (EditText) this.findViewById(R.id.tv_cardno);
        this.originalWeightView = (TextView) this.findViewById(R.id.lose_weight_original_weight);
        this.targetWeightView = (TextView) this.findViewById(R.id.lose_weight_target_weight);
        this.webView = (WebView) this.findViewById(R.id.webview);
        final WebSettings settings = this.webView.getSettings();
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setJavaScriptEnabled(true);
        // Mode 2 is WebSettings.LOAD_NO_CACHE, so the page is always fetched from the network.
        settings.setCacheMode(2);
        // Page scripts reach the bridge as window.sendObj, and only methods marked
        // @JavascriptInterface are exposed to them.
        this.webView.addJavascriptInterface(new JsBridge(), "sendObj");
        this.webView.setVerticalScrollBarEnabled(false);
        this.webView.setWebViewClient(new LoseWeightWebViewClient(this));
        final DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Screen width minus padding on both sides; for example, 1080 - 2 * 24 = 1032, and the
        // sign view becomes 1032 by 516.
        this.dialogWidth = metrics.widthPixels - this.getResources().getDimensionPixelOffset(R.dimen.dialog_sign_padding) * 2;
        // The query is sent last so every view that onResponse touches has already been found.
        this.queryAgreement();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // signView is created only when the sign dialog is first shown, so it may still be null
        // here.
        if (this.signView != null) {
            this.signView.recyleCacheBitmap();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_lose_weight_agreement_layout;
    }

    @Override
    public String getTitleText() {
        return "\u51cf\u80a5\u5408\u7ea6";
    }

    @Override
    public void onResponse(final JSONObject response, final Map<String, String> requestParams) {
        // A reply without "data" is ignored completely, so status and fields keep their old
        // values.
        final JSONObject dataObject = response.optJSONObject("data");
        if (dataObject != null) {
            this.agreementUrl = dataObject.optString("agreement_url");
            final JSONObject jsonObject = dataObject.optJSONObject("customer_info");
            // With no customer_info, the status becomes 0 and the card and weight fields are left
            // untouched.
            if (jsonObject == null) {
                this.signStatus = 0;
            }
            else {
                this.signStatus = jsonObject.optInt("status");
                this.signature = jsonObject.optString("signature");
                this.cardNoInput.setText(jsonObject.optString("cardno"));
                this.originalWeightView.setText(jsonObject.optString("original_weight"));
                this.targetWeightView.setText(jsonObject.optString("target_weight"));
            }
            // The status is applied before the page loads. If agreement_url is missing, optString
            // gives an empty URL to the request.
            this.updateSignState(this.signStatus);
            this.loadAgreement();
        }
    }

    @Override
    public void onFail(final String errorMsg) {
    }

    // type 1 edits the original weight and type 2 the target weight. Each picker gets a new
    // listener bound to that type.
    private void showWeightPicker(final int type) {
        this.weightPicker = new MyDataPickerDialog(this, 1, new LoseWeightPickerClickListener(this, type));
        // Split the current weight text into its integer and decimal parts
        final String weight = (type == 1 ? this.originalWeightView : this.targetWeightView).getText().toString();
        String integerPart = "";
        String decimalPart = "";
        if (!TextUtils.isEmpty(weight)) {
            if (weight.contains(".")) {
                integerPart = weight.substring(0, weight.indexOf("."));
                decimalPart = weight.substring(weight.indexOf(".") + 1);
            }
            else {
                integerPart = weight;
            }
        }
        // The integer wheel spans 80 to 350 and the decimal wheel 0 to 9. For example, "155.5"
        // starts at 155 and 5, while an empty field starts at 140 (original) or 120 (target) with
        // decimal 0.
        this.weightPicker.setMinAndMax(80, 350, !TextUtils.isEmpty(integerPart) ? CommonUtils.toInt(integerPart) : ((type == 1) ? 140 : 120), 0, 9, TextUtils.isEmpty(decimalPart) ? 0 : CommonUtils.toInt(decimalPart));
    }

    private void loadAgreement() {
        // Both the page body and any error go to separate listener objects rather than to this
        // activity's JSON callback.
        final AgreementStringRequest request = new AgreementStringRequest(this.agreementUrl, new LoseWeightHtmlResponseListener(this), new LoseWeightErrorListener(this));
        RequestManager.addRequest(request);
    }

    // The dialog and sign view are built once and reused. Each showing clears the previous strokes
    // first.
    final void showSignDialog() {
        if (this.signDialog == null) {
            this.signView = new SignView(this);
            this.signView.setBackgroundResource(R.drawable.sign_grid);
            this.signDialog = new CustomDialog.Builder(this).setTitle("\u8bf7\u5728\u7b7e\u540d\u6846\u5185\u7b7e\u5b57").setNegativeButton("\u53d6\u6d88").setPositiveButton("\u786e\u5b9a").setContentViewWithLayoutParams(this.signView, new LinearLayout.LayoutParams(this.dialogWidth, this.dialogWidth / 2)).setOnClickListener(new SignDialogClickListener(this)).create(R.layout.dialog_sign_layout);
        }
        // Any exception from clearing or showing is printed rather than thrown to the caller.
        try {
            this.signView.clearSignBitmap();
            this.signDialog.show();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Whatever the status, this locks the card number and removes the weight-field click
    // listeners, so editing is no longer possible after a reply arrives.
    void updateSignState(final int i) {
        this.signStatus = i;
        this.signLayout.setVisibility(View.VISIBLE);
        this.cardNoInput.setEnabled(false);
        this.originalWeightView.setOnClickListener(null);
        this.targetWeightView.setOnClickListener(null);
        // Statuses 1 and 3 let the user tap the text to sign again. Every other status shows the
        // signature image instead.
        if (this.signStatus == 1 || this.signStatus == 3) {
            this.signImage.setVisibility(View.GONE);
            this.signTextView.setVisibility(View.VISIBLE);
            this.signTextView.setOnClickListener(this.agreementClickListener);
        }
        else {
            this.signImage.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(this.signature) && this.imageLoader != null) {
                final String fileKey = CommonUtils.getFileName(this.signature);
                final String filePath = PathConfig.picDir + fileKey;
                // The image is requested at twice its height by that height, for example 200 by
                // 100 for a 100 px height.
                this.imageLoader.loadImage(this.signature, this.signImage, this.signPictureHeight * 2, this.signPictureHeight, filePath, 0);
            }
            this.signTextView.setVisibility(View.GONE);
            this.signTextView.setOnClickListener(null);
        }
        // The staff view is always hidden, and the state label shows only for statuses 2, 3 and 4.
        this.sendStaffView.setVisibility(View.GONE);
        if (this.signStatus == 2) {
            this.stateView.setText("\u5ba1\u6838\u4e2d");
            this.stateView.setVisibility(View.VISIBLE);
        }
        else if (this.signStatus == 4) {
            this.stateView.setText("\u5ba1\u6838\u6210\u529f");
            this.stateView.setVisibility(View.VISIBLE);
        }
        else if (this.signStatus == 3) {
            this.stateView.setText("\u91cd\u65b0\u7b7e\u7f72");
            this.stateView.setVisibility(View.VISIBLE);
        }
        else {
            this.stateView.setVisibility(View.GONE);
        }
    }

    // Maps the two weight views to picker types 1 and 2; any other id is ignored.
    @Override
    protected void onOtherClick(final View v) {
        switch (v.getId()) {
            case R.id.lose_weight_original_weight: {
                this.showWeightPicker(1);
                break;
            }
            case R.id.lose_weight_target_weight: {
                this.showWeightPicker(2);
                break;
            }
            default: {
                break;
            }
        }
    }

    // A null or recycled bitmap is ignored. Otherwise the PNG is written and closed before the
    // upload starts, and an I/O failure returns without uploading.
    void saveSignBitmap(final Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        // The path is fixed, so each save overwrites the previous signature file.
        final String path = PathConfig.picDir + "sign.png";
        final File localFile = new File(path);
        try {
            final File dir = localFile.getParentFile();
            if (!dir.exists()) {
                dir.mkdirs();
            }
            final FileOutputStream fos = new FileOutputStream(localFile);
            try {
                if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)) {
                    fos.flush();
                }
            }
            finally {
                // The stream is closed even if compressing or flushing throws.
                fos.close();
            }
        }
        catch (FileNotFoundException e2) {
            e2.printStackTrace();
            return;
        }
        catch (IOException e3) {
            e3.printStackTrace();
            return;
        }
        RequestHelper.uploadImage(this, "2", path, this.uploadCallback);
    }

    // The token is always sent, and the ids only when non-empty. The reply comes back to this
    // activity's onResponse.
    private void queryAgreement() {
        final Map<String, String> params = new HashMap<String, String>();
        params.put("token", UserManager.getToken());
        if (!TextUtils.isEmpty(this.agreementId)) {
            params.put("agreement_id", this.agreementId);
        }
        if (!TextUtils.isEmpty(this.archiveId)) {
            params.put("archive_id", this.archiveId);
        }
        RequestHelper.requestJson(this, "https://app.example/thin/api/v1/diagnosis/agreement/query", params, this, false);
    }

    // The class must be public with public methods so the WebView can call it from page scripts.
    public class JsBridge
    {
        final LoseWeightAgreementActivity activity = LoseWeightAgreementActivity.this;

        @JavascriptInterface
        public void send() {
            // Bridge calls arrive on a WebView background thread, so the work is posted to the UI
            // thread. The runnable is given this bridge, whose field points back to the activity.
            LoseWeightAgreementActivity.this.runOnUiThread(new LoseWeightSignRunnable(this));
        }
    }

    // Decodes the body as UTF-8 no matter what charset the response headers declare.
    private class AgreementStringRequest extends StringRequest
    {
        AgreementStringRequest(final String url, final Response.Listener<String> listener, final Response.ErrorListener errorListener) {
            super(url, listener, errorListener);
        }

        @Override
        protected Response<String> parseNetworkResponse(final NetworkResponse response) {
            String parsed = null;
            try {
                parsed = new String(response.data, "utf-8");
            }
            catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // The cache headers are kept, so Volley can cache the reply by its usual rules.
            return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
        }
    }
}
