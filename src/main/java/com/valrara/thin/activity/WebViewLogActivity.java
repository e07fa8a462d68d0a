/*
 * Hosts a log or file page chosen by the integer type extra and gives it native help through a
 * JavaScript bridge named android: the customer id, the user token, hiding the keyboard, closing,
 * voice recording and photo picking. Picked photos come back through onActivityResult and are
 * checked and resampled into temp files. Each local photo and the kept recording is then announced
 * to the page and uploaded. Recording time is counted by RecordTimerTask through the shared
 * recording and recordSeconds fields, which stop_record reads and resets.
 */
package com.valrara.thin.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valrara.thin.R;
import com.valrara.thin.action.UserManager;
import com.valrara.thin.action.VoiceRecorder;
import com.valrara.thin.config.PathConfig;
import com.valrara.thin.net.RequestHelper;
import com.valrara.thin.util.BitmapUtils;
import com.valrara.thin.util.CommonUtils;

import java.io.File;
import java.util.ArrayList;

public class WebViewLogActivity extends BaseActivity {
  WebView webView;
  boolean recording;
  /**
   * Grows in 0.1 steps from RecordTimerTask; stop_record rejects any value under 1.5.
   */
  float recordSeconds;
  private String pageUrl;
  /**
   * Written on the UI thread in onPageStarted and read on the bridge thread in get_user_token,
   * hence volatile.
   */
  private volatile String currentUrl;
  String fallbackUrl;
  boolean pageLoaded;
  private VoiceRecorder audioRecorder;
  /**
   * Bridge methods run off the main thread, so they post UI work through this handler.
   */
  private Handler mainHandler = new Handler(Looper.getMainLooper());
  Runnable timerTask = new RecordTimerTask(this);
  Handler timerHandler = new NetworkErrorHandler(this);

  /**
   * Photo paths awaiting upload; null when a batch was rejected.
   */
  private ArrayList<String> selectedImages;
  private String audioPath;
  private int type;
  private int userId;

  @Override
  public boolean dispatchKeyEvent(KeyEvent event) {
    // A long press of back leaves at once and skips the page's own back handling in onBackPressed.
    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.isLongPress()) {
      finish();
      return true;
    }
    return super.dispatchKeyEvent(event);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // The previous batch is dropped on every result. Only RESULT_OK processes the select_result
    // list and starts uploads, and the request code is not checked.
    selectedImages = new ArrayList<String>();
    if (resultCode == RESULT_OK) {
      selectedImages = processSelectedPhotos(data.getStringArrayListExtra("select_result"));
      uploadPendingMedia();
    }
  }

  private long lastBackTime = 0;

  @Override
  public void onBackPressed() {
    long currentTime = System.currentTimeMillis();
    // The first press always posts GoBackJsRunnable, since lastBackTime starts at 0. A second
    // press within 200 ms finishes: presses at 1000 and 1150 ms are 150 ms apart, so the second
    // one closes.
    if (currentTime - lastBackTime > 200) {
      lastBackTime = currentTime;
      mainHandler.post(new GoBackJsRunnable(this));
    } else {
      finish();
    }
  }

     @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Intent intent = getIntent();
    if (intent != null) {
      // Missing extras give type -1, which maps to no page, and userId 0.
      type = intent.getIntExtra("type", -1);
      userId = intent.getIntExtra("userId",0);
    }
    pageUrl = getPageUrl(type);

    setLeftImage(R.drawable.icon_back);

    webView = (WebView) findViewById(R.id.webview);
    webView.getSettings().setDefaultTextEncodingName("utf-8");
    webView.getSettings().setJavaScriptEnabled(true);
    webView.addJavascriptInterface(new RecordJsInterface(this), "android");
    webView.setWebViewClient(new PageLoadWebViewClient());
    webView.setWebChromeClient(new AlertWebChromeClient());
    webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
    webView.getSettings().setDomStorageEnabled(true);
    webView.getSettings().setDatabaseEnabled(true);
    if (pageUrl != null) {
      webView.loadUrl(pageUrl);
    }

    // The dialog shown here is dismissed in onPageFinished.
    RequestHelper.showProgressDialog(this);
    audioRecorder = VoiceRecorder.getInstance();
    audioRecorder.setListener(new RecordReadyListener(this));
  }

  public void uploadPendingMedia() {
    if (selectedImages != null && selectedImages.size() > 0) {
      for (String s : selectedImages) {
        // Paths starting with http are skipped. Each local photo is first announced to the page
        // with upload_file_starting and then uploaded with type 2.
        if (!s.startsWith("http")) {
          webView.loadUrl("javascript:upload_file_starting('photo','" + s + "')");
          uploadFile(true, s, "2");
        }
      }
    }
    // The audio takes the same path with type 21, and it still uploads when a rejected batch left
    // the photo list null.
    if (audioPath != null && !audioPath.startsWith("http")) {
      webView.loadUrl("javascript:upload_file_starting('audio','" + audioPath + "')");
      uploadFile(false, audioPath, "21");
    }
  }

  private void uploadFile(boolean bImage, String source, String type) {
    RequestHelper.uploadImage(WebViewLogActivity.this, type, source, new UploadResultCallback(this, bImage));
  }


  /**
   * Returns the temp JPEG paths of the accepted photos, or null as soon as one photo is too small
   * or badly proportioned; in that case photos accepted before it are dropped as well.
   */
  private ArrayList<String> processSelectedPhotos(ArrayList<String> photos) {
    ArrayList<String> selectedPhotos = new ArrayList<String>();
    for (String path : photos) {
      try {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        float ratio = opts.outWidth * 1.0F / opts.outHeight;
        // The ratio of width to height must lie strictly between 1/3 and 3. For example, 1000x400
        // gives 2.5 and passes, while 1200x400 gives 3.0 and is refused.
        if (!(0f >= ratio) && !(ratio >= 3f) && !(ratio <= 1f / 3f)) {
          try {
            File file = new File(path);
            // Size is counted in thousands of bytes, so a file under 10000 bytes tells the page it
            // is too small and rejects the whole batch.
            long size = file.length() / 1000;
            if (size < 10) {
              this.webView.loadUrl("javascript:got_photo('" + "图片太小" + "')");
              return null;
            }
          } catch (Exception e) {
            e.printStackTrace();
          }

          Bitmap bitmap = BitmapUtils.loadSampledBitmap(path);
          if (bitmap != null && !bitmap.isRecycled()) {
            // The resampled copy is saved under tempPath, named by the current time in
            // milliseconds. A photo that fails to load only gets a message and is skipped, without
            // rejecting the batch.
            String timePath = PathConfig.tempPath + System.currentTimeMillis() + ".jpg";
            CommonUtils.saveBitmap(timePath, bitmap);
            selectedPhotos.add(selectedPhotos.size(), timePath);
          } else {
            this.webView.loadUrl("javascript:got_photo('" + "获取图片失败!" + "')");
          }
        } else {
          this.webView.loadUrl("javascript:got_photo('" + "图片比例不符合要求，太长或者太扁" + "')");
          return null;
        }
      } catch (Throwable e) {
        e.printStackTrace();
      }
    }
    return selectedPhotos;
  }

  /**
   * Types 0 to 4 each pick a page; any other value yields null, and then nothing loads.
   */
  private String getPageUrl(int type) {
    switch (type) {
      case 0: {
        return "https://api.example/thin/api/v1/diagnosis/page/staff_file/";
      }
      case 1:
        return "https://api.example/thin/api/v1/diagnosis/page/staff_log/";
      case 2:
        return "https://api.example/thin/api/v1/diagnosis/page/staff_manage/";
      case 3: {
        return "https://api.example/thin/api/v1/diagnosis/page/staff_review/";
      }
      case 4: {
        return "https://api.example/thin/api/v1/diagnosis/page/customer_log/";
      }
    }
    return null;
  }

  private boolean isPageHost(String url) {
    if (url == null || pageUrl == null) {
      return false;
    }
    Uri uri = Uri.parse(url);
    if (!"https".equalsIgnoreCase(uri.getScheme())) {
      return false;
    }
    String host = Uri.parse(pageUrl).getHost();
    return host != null && host.equalsIgnoreCase(uri.getHost());
  }

  @Override
  public int getLayoutId() {
    return R.layout.activity_web_new_layout;
  }

  @Override
  public String getTitleText() {
    return null;
  }

  class PageLoadWebViewClient extends WebViewClient {
    final WebViewLogActivity activity = WebViewLogActivity.this;

    private PageLoadWebViewClient() {
    }

    @Override
    public void onPageFinished(WebView view, String url) {
      super.onPageFinished(view, url);
      pageLoaded = true;
      view.clearCache(true);
      RequestHelper.dismissProgressDialog();
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
      super.onPageStarted(view, url, favicon);
      // A ProgressTimeoutRunnable thread starts on every page start, including each link followed.
      currentUrl = url;
      new Thread(new ProgressTimeoutRunnable(this)).start();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
      // Returning false lets the WebView load every link itself, so each new page also passes
      // through onPageStarted and updates currentUrl.
      return false;
    }
  }

  class RecordJsInterface {
    final WebViewLogActivity activity = WebViewLogActivity.this;
    private Context context;

    public RecordJsInterface(Context context) {
      this.context = context;
    }

    @JavascriptInterface
    public int get_customer_id() {
      return userId;
    }

    @JavascriptInterface
    public String get_user_token() {
      // The token goes only to pages served over https from the host of pageUrl; other pages get
      // null.
      if (!isPageHost(currentUrl)) {
        return null;
      }
      return UserManager.getToken();
    }

    @JavascriptInterface
    public void hide_input() {
      InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
      if (imm.isActive()) {
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
      }
    }

    @JavascriptInterface
    public void pop_navigation() {
      finish();
    }

    @JavascriptInterface
    public void start_record() {
      audioRecorder.startRecording();
    }

    @JavascriptInterface
    public void stop_record() {
      // A stop with no running recording, or under 1.5 counted seconds, cancels the take and posts
      // an error to the UI thread. About 1.2 s gives 12 ticks and is discarded, while 2 s keeps
      // the file as audioPath.
      if (!recording || recordSeconds < 1.5f) {
        mainHandler.post(new RecordErrorRunnable(this));
        audioRecorder.cancel();
      } else {
        audioRecorder.release();
        audioPath = audioRecorder.getFilePath();
      }
      // Clearing recording also ends the RecordTimerTask loop, and the refresh runnable is posted
      // in either case.
      recording = false;
      recordSeconds = 0;
      mainHandler.post(new WebViewLogRefreshRunnable(this));
    }

    @JavascriptInterface
    public void take_photo() {
      // The picked photos return to onActivityResult with request code 0.
      startActivityForResult(new Intent(WebViewLogActivity.this, MultiImageSelectorActivity.class)
              .putExtra("select_count_mode", 1), 0);
    }
  }

  class AlertWebChromeClient extends WebChromeClient {
    private AlertWebChromeClient() {
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
      AlertDialog.Builder builder = new AlertDialog.Builder(WebViewLogActivity.this);
      builder.setTitle("提示");
      builder.setMessage(message);
      builder.setPositiveButton(android.R.string.ok,
              new JsConfirmClickListener(this, result));
      builder.setCancelable(false);
      builder.create();
      builder.show();
      return true;
    }
  }
}
