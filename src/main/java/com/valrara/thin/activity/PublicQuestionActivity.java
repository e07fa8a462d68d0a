/*
 * Compose-and-post screen that either creates a topic (mode 1) or replies to a question, chosen by
 * the "class" intent extra. Text, emoji spans and picture spans share one EditText, and each
 * picture is an ImageSpan laid over an "<img src='...'/>" tag, so the editor text is also the
 * markup sent to the server. On publish, collectImageSpans rebuilds the local-path list and the
 * offset-to-URL map from the spans left in the editor. If local images are pending,
 * allImagesUploaded starts an upload through imageUploadCallback; otherwise submitContent posts
 * the text and image URLs as JSON. The network callbacks are separate classes that are each given
 * this activity.
 */
package com.valrara.thin.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;

import com.valrara.thin.R;
import com.valrara.thin.ThinApp;
import com.valrara.thin.action.UserManager;
import com.valrara.thin.config.PathConfig;
import com.valrara.thin.fragment.EmoPanelFragment;
import com.valrara.thin.model.Emo;
import com.valrara.thin.net.RequestHelper;
import com.valrara.thin.net.callback.JsonCallback;
import com.valrara.thin.net.callback.UploadCallback;
import com.valrara.thin.util.BitmapUtils;
import com.valrara.thin.util.CommonUtils;
import com.valrara.thin.util.ContentSpanUtil;
import com.valrara.thin.util.HttpUtils;
import com.valrara.thin.util.Logger;
import com.valrara.thin.util.ToastUtil;
import com.valrara.thin.util.image.BitmapCache;
import com.valrara.thin.util.image.ImageLoader;
import com.valrara.thin.util.image.ImageResizer;
import com.valrara.thin.util.os.AsyncTask;
import com.valrara.thin.widget.VerticalImageSpan;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提问\回复activity
 */
public class PublicQuestionActivity extends BaseFragmentActivity implements EmoPanelFragment.EmoSelectedListener {

    /**
     * Read from the "mType" extra in onCreate.
     */
    int type = 0;
    String content;
    /**
     * Local image paths, meaning those without "http", that still need uploading. addImage appends
     * to it, and collectImageSpans clears and refills it on each publish.
     */
    ArrayList<String> selectedImages;
    /**
     * Uses a TreeMap keyed by span start offset, so iterating it in submitContent yields the image
     * URLs in the order they appear in the text.
     */
    Map<Integer, String> imageSpanMap; // 所有的image span

    private EditText contentEdit;
    private ImageLoader imageLoader;
    /**
     * maxImageWidth is the width every inserted picture is scaled to: the screen width minus a
     * dimension cut, set at the end of onCreate.
     */
    private int maxImageWidth, headIconSize;
    private EmoPanelFragment emoFragment;

    /**
     * The last tab handled by switchTab. It starts at 0, and a repeat of the same id is ignored.
     */
    private int currentTabId;

    /**
     * Read from the "class" extra with a default of 1. submitContent and the title treat any value
     * other than 1 as a reply, while onCreate runs its reply-only setup only when the value is
     * exactly 2.
     */
    private int mode = 0; // 1: 提问模式 2. 答复模式

    private String topicId;
    /**
     * Sent as parent_id with a reply, and only when it is non-empty.
     */
    private String parentId;
    private int screenWidth;
    /**
     * Taken from the "id" extra. In reply mode it becomes the topic_id being answered; in ask mode
     * it is sent as id only when present.
     */
    private String questionId;

    /**
     * Holds the emoji panel. While it is visible, back press and back click hide it instead of
     * leaving the screen.
     */
    View fragmentContainer;
    RadioGroup inputGroup;

    @Override
    protected void onPreCreate() {
        finishWithoutFragment = false;
    }

    @Override
    protected Fragment createFragment() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLeftImage(R.drawable.icon_back);

        setRightText("发布");

        // Read before the mode check below, because reply mode needs it.
        questionId = getIntent().getStringExtra("id");

        imageLoader = new ImageLoader(this);
        imageLoader.setImageCache(((ThinApp) getApplicationContext()).getCache());
        imageLoader.setImageFadeIn(false);
        headIconSize = getResources().getDimensionPixelOffset(R.dimen.head_icon_bigger_width) * 2;

        fragmentContainer = findViewById(R.id.fragment_container);
        // The emoji panel starts hidden, and switchTab shows it.
        fragmentContainer.setVisibility(View.GONE);
        contentEdit = (EditText) findViewById(R.id.et_content);

        contentEdit.setOnTouchListener(touchListener);
        topicId = getIntent().getStringExtra("mTopicID");
        type = getIntent().getIntExtra("mType", 0);
        mode = getIntent().getIntExtra("class", 1);
        if (mode == 2) {
            // A reply with no target id cannot be posted. finish() only schedules closing, so the
            // rest of onCreate still runs.
            if (TextUtils.isEmpty(questionId)) {
                ToastUtil.showToast(this, "回答出错");
                finish();
            }
            contentEdit.setHint("请写下回答的内容");
            try {
                contentEdit.requestFocus();
                contentEdit.setFocusable(true);
                // Clears the state bits of softInputMode and sets them to visible, so the keyboard
                // opens with the screen. The adjust bits are left untouched.
                getWindow().setSoftInputMode((getWindow().getAttributes().softInputMode & ~WindowManager.LayoutParams.SOFT_INPUT_MASK_STATE) | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            contentEdit.setHint("请写下你的描述");
        }

        inputGroup = (RadioGroup) findViewById(R.id.input_group);
        inputGroup.setOnCheckedChangeListener(new PublicQuestionCheckedListener(this));

        DisplayMetrics screenDisplay = getResources().getDisplayMetrics();
        screenWidth = screenDisplay.widthPixels;
        // For example, a 1080 px wide screen with a 40 px cut gives 1040 px wide images.
        maxImageWidth = screenWidth - getResources().getDimensionPixelOffset(R.dimen.topic_image_width_cut);
    }

    /**
     * These callbacks are built as field initializers during construction, before onCreate, and
     * each one holds this activity.
     */
    private View.OnTouchListener touchListener = new PublicQuestionTouchListener(this);

    private UploadCallback imageUploadCallback = new PublicQuestionUploadCallback(this);

    private JsonCallback replyCallback = new PublicQuestionSubmitCallback(this);

    JsonCallback createTopicCallback = new PublicQuestionPublishCallback(this);

    /**
     * Reads the extra directly, so the title does not depend on whether onCreate has already set
     * mode.
     */
    @Override
    public String getActivityTitle() {
        mode = getIntent().getIntExtra("class", 1);
        if (mode == 1) { // 提问
            return "提问";
        }
        return "回答"; // 答复
    }

    @Override
    public int getLayoutId() {
        return R.layout.public_question_layout;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The 10-image cap is checked before the result code. selectedImages is only rebuilt from
        // spans on publish, so between publishes it counts every addImage call, including images
        // the user has since deleted from the text.
        if (selectedImages != null && selectedImages.size() >= 10) {
            ToastUtil.showToast(this, "最多只能上传10张图片哦亲！");
            return;
        }
        if (resultCode == RESULT_OK) {
            Bitmap bitmap = null;
            // Only the first picked path is used; the picker is launched with select_count_mode 0.
            ArrayList<String> pics = data.getStringArrayListExtra("select_result");
            String path = pics.get(0);
            if (!TextUtils.isEmpty(path)) {
                try {
                    // The pick is decoded down-sampled and saved again as a new JPEG named from
                    // the current millisecond count in the temp dir. Later steps use that smaller
                    // copy, not the original file.
                    bitmap = BitmapUtils.loadSampledBitmap(path);
                    if (bitmap != null && !bitmap.isRecycled()) {
                        path = PathConfig.tempPath + System.currentTimeMillis() + ".jpg";
                        CommonUtils.saveBitmap(path, bitmap);
                        addImage(path);
                    } else {
                        ToastUtil.showMessage(PublicQuestionActivity.this, "获取图片失败!");
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                } finally {
                    // The bitmap is recycled once it has been saved; LoadImageTask decodes the
                    // saved file again for display.
                    if (bitmap != null) {
                        bitmap.recycle();
                    }
                }
            }
        }
    }

    private void hideKeyboard() {
        try {
            CommonUtils.hideKeyboard(this, contentEdit);
        } catch (Exception e) {
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open emoji panel; only a later press leaves the screen.
        if (fragmentContainer != null && fragmentContainer.getVisibility() == View.VISIBLE) {
            fragmentContainer.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onRightClick(View v) {
        // 不能以图片开头或只发图片
        String input = contentEdit.getText().toString().trim();
        // Rejects text that both starts with an image tag and ends with "/>", such as a lone "<img
        // src='a.jpg'/>". Text that starts with an image but ends in plain words passes this test.
        if (input.startsWith("<img src=") && input.endsWith("/>")) {
            ToastUtil.showMessage(this, "不能以图片开头或只发图片");
            RequestHelper.dismissProgressDialog();
            return;
        }
        // The length is measured on the raw text, so image tag characters count toward the 5.
        if (input.length() < 5) {
            ToastUtil.showMessage(this, "内容不可以少于5个字符哦");
            RequestHelper.dismissProgressDialog();
            return;
        }

        Editable editable = contentEdit.getText();
        content = editable.toString().trim();
        // Removes the newline that LoadImageTask puts before each image, so "hi\n<img src='u'/>"
        // is posted as "hi<img src='u'/>".
        content = content.replace("\n<img", "<img");
        // Rebuilds both collections from the spans still in the editor, so pictures the user
        // deleted drop out.
        collectImageSpans(editable);
        int downloadImageCount = 0;
        // Pending local images go first. allImagesUploaded starts one upload and submitContent is
        // not called here; with no pending images the content is posted at once.
        if (selectedImages != null && selectedImages.size() > 0) {
            allImagesUploaded();
        } else {
            if (content.contains("<img") && imageSpanMap != null) {
                downloadImageCount = imageSpanMap.size();
            }
            submitContent();
        }
    }

    /**
     * 上传第一张未上传的本地图片
     *
     * @return 是否所有图片都已是网络地址
     */
    public boolean allImagesUploaded() {
        if (selectedImages != null && selectedImages.size() > 0) {
            for (String path : selectedImages) {
                // Starts only one upload per call, for the first local path in list order. Here
                // local-ness is tested with startsWith, while collectImageSpans uses contains, so
                // a path with "http" in the middle never enters the list at all.
                if (!path.startsWith("http")) {
                    uploadImage(path);
                    return false;
                }
            }
        }
        return true;
    }

    public void submitContent() {
        Map<String, String> params = new HashMap<String, String>();
        // The token travels as a form parameter, and the post itself goes as a JSON string under
        // "content".
        params.put("token", UserManager.getToken());
        JSONObject data = new JSONObject();
        try {
            // content is the trimmed editor text with image tags inline. onRightClick must have
            // set it before this runs.
            data.put("text", content);
        } catch (Exception e) {
            ToastUtil.showMessage(PublicQuestionActivity.this, "文本内容转换错误");
            RequestHelper.dismissProgressDialog();
            return;
        }

        // imageSpanMap iterates by text offset. For example, images at offsets 12 and 3 produce
        // [{url at 3}, {url at 12}].
        int imageCount = imageSpanMap == null ? 0 : imageSpanMap.size();
        if (imageCount != 0) {
            JSONArray images = new JSONArray();
            Iterator<Map.Entry<Integer, String>> iterator = imageSpanMap.entrySet().iterator();
            // 加入images数组中
            while (iterator.hasNext()) {
                try {
                    Map.Entry<Integer, String> entry = iterator.next();
                    JSONObject image = new JSONObject();
                    image.put("url", entry.getValue());
                    images.put(image);
                } catch (JSONException e) {
                }
            }
            // "images" is added only when at least one entry was built, so a text-only post
            // carries just "text".
            if (images.length() > 0) {
                try {
                    data.put("images", images);
                } catch (JSONException e) {
                }
            }
        }

        // Ask mode posts to create_topic with channel "2", and includes id only when the screen
        // was opened with one.
        if (mode == 1) {// 提问
            if (!TextUtils.isEmpty(questionId)) {
                params.put("id", questionId);
            }
            params.put("channel", "2");
            params.put("content", data.toString());
            String actionURL = "https://server.example/api/v1/topic/create_topic.json";
            RequestHelper.requestJson(PublicQuestionActivity.this, actionURL, params, createTopicCallback, true);
        } else {
            params.put("topic_id", questionId);
            if (!TextUtils.isEmpty(parentId)) {
                params.put("parent_id", parentId);
            }
            params.put("content", data.toString());
            String actionURL = "https://server.example/api/v1/topic/reply_topic.json";
            RequestHelper.requestJson(PublicQuestionActivity.this, actionURL, params, replyCallback, true);
        }
    }

    @Override
    protected void onBackClick(View v) {
        if (fragmentContainer != null && fragmentContainer.getVisibility() == View.VISIBLE) {
            fragmentContainer.setVisibility(View.GONE);
        } else {
            // Hides the keyboard through the decor view's window token before the base handler
            // leaves, because contentEdit may still hold focus.
            try {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(this.getWindow().getDecorView().getWindowToken(), 0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onBackClick(v);
        }
    }

    /**
     * 从textview获取所有的image span
     */
    private void collectImageSpans(Editable editable) {
        // getSpans returns every ImageSpan in the text. VerticalImageSpan instances are skipped
        // below, and the rest are parsed as picture tags.
        ImageSpan[] spans = editable.getSpans(0, editable.length(), ImageSpan.class);
        if (selectedImages == null) {
            selectedImages = new ArrayList<String>();
        }
        if (imageSpanMap == null) {
            imageSpanMap = new TreeMap<Integer, String>();
        }
        // Both collections are emptied and refilled, so each call reflects only the current text.
        selectedImages.clear();
        imageSpanMap.clear();
        for (ImageSpan span : spans) {
            if (!(span instanceof VerticalImageSpan)) {
                int start = editable.getSpanStart(span);
                int end = editable.getSpanEnd(span);
                String temp1 = editable.toString().substring(start, end);
                // Tags of 6 characters or fewer are ignored.
                if (temp1.length() > 6) {
                    // Trace for "<img src='a.jpg'/>": indexOf("src=") is 5, plus 5 gives 10, the
                    // first character after the quote. lastIndexOf("/>") is 16, minus 1 gives 15,
                    // the closing quote. So substring(10, 15) is "a.jpg".
                    int urlStart = temp1.indexOf("src=") + 5;
                    int urlEnd = temp1.lastIndexOf("/>") - 1;
                    // A tag whose URL bounds do not fit is logged and left out of both
                    // collections.
                    if (urlStart != -1 && urlEnd > urlStart && urlEnd < (temp1.length())) {
                        String temp2 = temp1.substring(urlStart, urlEnd);
                        // Paths without "http" are treated as local and queued for upload. Every
                        // parsed URL, local or remote, goes into imageSpanMap at its span start.
                        if (!temp2.contains("http")) {
                            selectedImages.add(temp2);
                        }
                        imageSpanMap.put(start, temp2);
                    } else {
                        Logger.error("TH.FragmentActivity", "url failed:" + temp1);
                    }
                }
            }
        }
    }

    public void addImage(String url) {
        if (contentEdit == null) {
            return;
        }
        // Both collections are created on the first image if neither exists yet.
        if (selectedImages == null) {
            selectedImages = new ArrayList<String>();
            imageSpanMap = new TreeMap<Integer, String>();
        }
        // 加入图片列表，同步时按顺序上传
        selectedImages.add(url);
        // Focus is requested so that getSelectionStart below reads the cursor in contentEdit. The
        // task builds the span off the UI thread and inserts it, after a newline, at the offset
        // captured now, even if the cursor moves in the meantime.
        if (!contentEdit.hasFocus()) {
            contentEdit.requestFocus();
        }
        // 另外开启一个线程读取bitmap，插入到输入框
        new LoadImageTask(contentEdit.getSelectionStart(), true).execute(url);
    }

    /**
     * Starts one upload and returns at once; the outcome arrives in imageUploadCallback.
     */
    public void uploadImage(String url) {
        RequestHelper.uploadImage(PublicQuestionActivity.this, "2", url, imageUploadCallback);
    }

    void switchTab(int tabId) {
        // Re-selecting the current tab does nothing.
        if (currentTabId == tabId) {
            return;
        }
        currentTabId = tabId;
        androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (currentFragment != null) {
            transaction.hide(currentFragment);
        }
        switch (tabId) {
            case R.id.radio_btn_pic:
                // The picker result comes back through onActivityResult. The check is cleared
                // right away, so the picture button does not stay selected.
                Intent imageIntent = new Intent(this, MultiImageSelectorActivity.class);
                imageIntent.putExtra("select_count_mode", 0);
                startActivityForResult(imageIntent, 202);
                inputGroup.clearCheck();
                hideKeyboard();
                break;
            case R.id.radio_btn_emo:
                // The emoji panel is created and added only once; after that it is shown and
                // hidden. This activity receives its selections and delete presses.
                if (emoFragment == null) {
                    emoFragment = EmoPanelFragment.newInstance();
                    transaction.add(R.id.fragment_container, emoFragment);
                    emoFragment.setOnEmoSelectedListener(this);
                }
                currentFragment = emoFragment;
                transaction.show(currentFragment);// 显示
                transaction.commit();
                fragmentContainer.setVisibility(View.VISIBLE);
                hideKeyboard();
                break;
        }
    }

    /**
     * Sends a backspace key-down, so deletion follows the EditText's own handling of the cursor
     * and spans.
     */
    @Override
    public void onDelete() {
        try {
            contentEdit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onEmoSelected(Emo emo) {
        try {
            EditText editText = this.contentEdit;
            SpannableString span = ContentSpanUtil.getEmoSpan(PublicQuestionActivity.this, emo.resId, emo.character);
            // The cursor is moved past any image span it sits in, so an emoji never splits an
            // image tag.
            int selectionStart = getSafeCursorPosition(editText);

            int currentLength = editText.getText().length();
            // Insertion is skipped once it would reach 1000 characters. For example, 995
            // characters plus a 5-character emoji code gives 1000, which is ignored.
            if ((currentLength + emo.character.length()) < 1000) {
                // An empty editor gets the span by append; otherwise it is inserted at the cursor,
                // which is then set after it.
                if (currentLength != 0) {
                    editText.getText().insert(selectionStart, span);
                } else {
                    editText.append(span);
                }
                editText.setSelection(selectionStart + span.length());
            }
        } catch (Exception e) {
        }
    }

    /**
     * 安全获取光标位置-避免在进行图片编辑的时候出现错误
     */
    private int getSafeCursorPosition(EditText editText) {
        int safeCursorPosition = editText.getSelectionStart();
        Spanned editable = editText.getEditableText();
        ImageSpan[] spans = editable.getSpans(0, editable.length(), ImageSpan.class);
        // Scans the spans from last to first and stops at the first one containing the cursor,
        // ends included. For example, cursor 7 inside an image spanning 4..20 becomes 20, while
        // cursor 3 stays at 3.
        for (int i = spans.length - 1; i >= 0; i--) {
            ImageSpan span = spans[i];
            int start = editable.getSpanStart(span);
            int end = editable.getSpanEnd(span);
            if (safeCursorPosition >= start && safeCursorPosition <= end) {
                safeCursorPosition = end;
                break;
            }
        }
        return safeCursorPosition;
    }

    /**
     * Wraps the whole tag text in one ImageSpan, so the picture is shown while the tag stays in
     * the Editable for collectImageSpans to parse. Empty text returns null, which onPostExecute
     * reports as a failed image.
     */
    public SpannableString createImageSpan(Drawable bitmap, String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        ImageSpan span = new ImageSpan(bitmap);
        SpannableString spanText = new SpannableString(text);
        spanText.setSpan(span, 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanText;
    }

    /**
     * Builds a picture span from a local path or an http URL in the background, then inserts it
     * into contentEdit on the UI thread.
     */
    private class LoadImageTask extends AsyncTask<String, Integer, SpannableString> {
        /**
         * The editor offset fixed when the task was created.
         */
        private int position;
        /**
         * Stores the constructor's moveCursor argument. When true, the span goes after a newline
         * at position; when false, it replaces text starting at position over the span's length.
         */
        private boolean insertNewline;

        public LoadImageTask(int position, boolean moveCursor) {
            this.position = position;
            this.insertNewline = moveCursor;
        }

        @Override
        protected SpannableString doInBackground(String... params) {
            try {
                String url = params[0];
                if (!TextUtils.isEmpty(url)) {
                    String path = url;
                    // A remote image is stored under picDir by its file name and downloaded only
                    // if that file is not already present.
                    if (url.startsWith("http")) {
                        path = PathConfig.picDir + CommonUtils.getFileName(url);
                        File file = new File(path);
                        if (!file.exists()) {
                            HttpUtils.downloadFile(ThinApp.instance, url, path);
                        }
                    }
                    BitmapCache cache = ThinApp.instance.getCache();
                    // The local path is the key into the app-wide bitmap cache.
                    BitmapDrawable drawable = cache.getBitmapFromMemCache(path);
                    if (drawable == null) {
                        Resources res = getResources();
                        DisplayMetrics mDisplayMetrics = res.getDisplayMetrics();
                        int width = mDisplayMetrics.widthPixels;
                        int height = mDisplayMetrics.heightPixels;
                        // Decoding is bounded by the screen size; scaling to maxImageWidth happens
                        // below.
                        Bitmap bitmap = ImageResizer.decodeFile(path, width, height, cache, false);
                        if (bitmap != null && !bitmap.isRecycled()) {
                            drawable = cache.addBitmapToCache(path, bitmap, res);
                            drawable = new BitmapDrawable(res, bitmap);
                        }
                    }
                    if (drawable != null) {
                        // The height keeps the aspect ratio at maxImageWidth using integer math.
                        // For example, an 800x600 picture with maxImageWidth 1000 gets bounds of
                        // 1000x750.
                        int nh = maxImageWidth * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth();
                        drawable.setBounds(0, 0, maxImageWidth, nh);
                        // 添加图片标签
                        StringBuilder text = new StringBuilder();
                        // The tag uses single quotes, which the offsets in collectImageSpans
                        // depend on: "src=" plus 5 skips the quote, and the character before "/>"
                        // is the closing quote.
                        text.append("<img src='");
                        text.append(url);
                        text.append("'/>");

                        return createImageSpan(drawable, text.toString());
                    }
                }
            } catch (Throwable th) {
                th.printStackTrace();
            }
            // Null stands for every failure: an empty URL, a failed decode, or any thrown error.
            return null;
        }

        @Override
        protected void onPostExecute(SpannableString result) {
            if (result != null && contentEdit != null) {
                try {
                    // The newline is inserted first and the span one character after it;
                    // onRightClick later turns "\n<img" back into "<img".
                    if (insertNewline) {
                        contentEdit.getText().insert(position, "\n");
                        contentEdit.getText().insert(position + 1, result);
                    } else {
                        contentEdit.getText().replace(position, position + result.length(), result);
                    }
                } catch (Exception t) {
                    // If the saved position is no longer valid, for example because text was
                    // deleted in the meantime, the span is appended at the end instead.
                    contentEdit.append(result);
                }
            } else if (result == null) {
                // Reached only for a null result; a span built while contentEdit is null is
                // dropped without any notice.
                ToastUtil.showMessage(PublicQuestionActivity.this, "获取图片失败!");
            }
        }
    }
}
