/*
 * Edits a text answer in which pictures sit inline as ImageSpans whose underlying text is an <img
 * src='...'/> tag, so the EditText's plain string doubles as the stored markup. insertContent
 * parses existing content into text and placeholder spans, and InsertImageTask later swaps each
 * placeholder for the decoded picture. New gallery or camera pictures arrive through
 * onActivityResult, are re-saved as temp JPEGs and are inserted at the cursor. On publish,
 * onRightClick checks the length and collectImageSpans rebuilds imageUrls, imageSpanMap and the
 * plain text from the spans in order. If local paths remain, an upload starts for one of them;
 * otherwise the markup is returned to the caller.
 */
package com.valrara.thin.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valrara.thin.R;
import com.valrara.thin.ThinApp;
import com.valrara.thin.config.PathConfig;
import com.valrara.thin.net.RequestHelper;
import com.valrara.thin.net.callback.UploadCallback;
import com.valrara.thin.util.BitmapUtils;
import com.valrara.thin.util.CommonUtils;
import com.valrara.thin.util.HttpUtils;
import com.valrara.thin.util.InputPanelController;
import com.valrara.thin.util.Logger;
import com.valrara.thin.util.ToastUtil;
import com.valrara.thin.util.image.BitmapCache;
import com.valrara.thin.util.image.ImageResizer;
import com.valrara.thin.widget.VerticalImageSpan;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

public class ProductDesNewActivity extends BaseActivity implements InputPanelController.FunctionButtonListener  {

    private EditText descEdit;
    private int screenWidth;
    private int productId;
    private int position;
    /**
     * Display width of an inline picture: the screen width minus the apply_image_width_cut
     * dimension. Every picture's height is scaled from this width to keep its aspect ratio.
     */
    private int imageWidth;
    private int imageHeight;
    private Drawable placeholderDrawable;
    /**
     * Set each time the camera is launched and kept afterwards; onActivityResult falls back to it
     * whenever a result carries no selected path.
     */
    private File cameraFile;
    /**
     * Rebuilt on every publish tap by collectImageSpans to hold the text outside image spans,
     * which is what the second 20-character check measures.
     */
    private StringBuilder textBuilder;
    private LinearLayout fragmentContainer;
    //保持图片的绝对路径到键值上。
    Map<Integer, String> imageSpanMap;
    //同步在图片集合
    ArrayList<String> imageUrls;
    //正文
    String contentText;

    ImageView picButton;
    ImageView cameraButton;


    /**
     * A fixed file name, so each capture overwrites the previous one before onActivityResult
     * copies it to a new timestamped JPEG.
     */
    private final static String cameraTempPath = PathConfig.tempPath + "tmp.jpg";

    private UploadCallback uploadListener= new ProductDesUploadListener(this);

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The gallery and the camera both use request code 202 and the code is not checked, so any
        // OK result is treated as a picked picture. A camera result given an output file may
        // arrive with no data intent, hence the camera file fallback.
        if (resultCode == RESULT_OK) {
            String path = "";
            if (data == null && cameraFile != null) {
                path = cameraFile.getAbsolutePath();
            } else {
                ArrayList<String> paths = data.getStringArrayListExtra("select_result");
                if (paths != null && !paths.isEmpty()) {
                    path = paths.get(0);
                } else if (cameraFile != null) {
                    path = cameraFile.getAbsolutePath();
                }
            }
            if (!TextUtils.isEmpty(path)) {
                // GIF paths are inserted unchanged. Other pictures are decoded at a sampled size
                // and written to a new timestamped JPEG, so the inserted path points at a smaller
                // copy; the finally block recycles the decoded bitmap once it is saved.
                if (path.contains(".gif")) {
                    insertImagePath(path);
                } else {
                    Bitmap bmp = null;
                    try {
                        bmp = BitmapUtils.loadSampledBitmap(path);
                        if (bmp != null && !bmp.isRecycled()) {
                            path = PathConfig.tempPath + System.currentTimeMillis() + ".jpg";
                            CommonUtils.saveBitmap(path, bmp);
                            insertImagePath(path);
                        } else {
                            ToastUtil.showMessage(this, "获取图片失败!");
                        }
                    } catch (Throwable t) {
                        t.printStackTrace();
                        ToastUtil.showMessage(this, "获取图片失败!");
                    } finally {
                        if (bmp != null) {
                            bmp.recycle();
                        }
                    }
                }
            }
            if(PathConfig.enabled) Log.i("Activity", "file exist ="+new File(path).exists());
        }
    }

    @Override
    public void onBackPressed() {
        // Back and the left title button both return RESULT_OK without data, so the edits are not
        // handed back.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setLeftImage(R.drawable.icon_back);
        setRightText("发布");
        // A missing id gives -1, which is the same value as RESULT_OK; finishWithResult uses
        // productId as its result code.
        productId = getIntent().getIntExtra("id", -1);
        contentText = getIntent().getStringExtra("content_text");
        position = getIntent().getIntExtra("position", 0);
        descEdit = (EditText) findViewById(R.id.use_des_edit);
        fragmentContainer = (LinearLayout)findViewById(R.id.fragment_container);
        fragmentContainer.setVisibility(View.GONE);

        picButton = (ImageView)findViewById(R.id.input_btn_pic);
        cameraButton = (ImageView)findViewById(R.id.input_btn_camera);

        screenWidth = getResources().getDisplayMetrics().widthPixels;
        placeholderDrawable = getResources().getDrawable(R.drawable.default_error);
        imageWidth = screenWidth - getResources().getDimensionPixelOffset(R.dimen.apply_image_width_cut);
        // The placeholder keeps its aspect ratio. With a 1080 pixel screen, a 60 pixel cut and a
        // 200 by 150 placeholder, imageWidth is 1020 and imageHeight is 765.
        imageHeight = (imageWidth*placeholderDrawable.getIntrinsicHeight())/placeholderDrawable.getIntrinsicWidth();

        placeholderDrawable.setBounds(0, 0, imageWidth, imageHeight);

            if (!TextUtils.isEmpty(contentText)) {
                insertContent(contentText);
            }
        picButton.setOnClickListener(new PictureClickListener(this));
        cameraButton.setOnClickListener(new CameraClickListener(this));
        // The camera button is hidden whenever that PathConfig flag is set.
        if(PathConfig.isSamsung)cameraButton.setVisibility(View.GONE);
    }

    /**
     * Images appear in the content as <img .../> tags. Text before each tag is appended as
     * formatted text. For a tag at the start, the URL runs from the tag's first "http" to the end
     * of its first ".jpg", and the rest of the text resumes after the first "/>".
     */
    private void insertContent(String text) {
        if (!TextUtils.isEmpty(text)) {
            descEdit.setText("");
            if (text.contains("<img")) {
                while (true) {
                    int index = text.indexOf("<img");
                    if (index!=-1) {
                        // For a tag at the front, the code cuts up to the first "/>" and takes the
                        // URL from the tag's "http" to the end of its first ".jpg". A tag without
                        // ".jpg" gives index3 of 3, which fails the test below, so the tag is
                        // dropped from the text.
                        if(index == 0){
                            int index1 = text.indexOf("/>") + "/>".length();
                            String tag = text.substring(0, index1);
                            int index2 = tag.indexOf("http");
                            int index3 = tag.indexOf(".jpg") + ".jpg".length();
                            if (index3>index+5) {
                                String url = text.substring(index2, index3);
                                //build image span
                                if (imageSpanMap == null) imageSpanMap = new TreeMap<>();
                                imageSpanMap.put(index, url);

                                String str = "<img src='" + url +"'/>";
                                SpannableString imgStr = buildImageSpan(placeholderDrawable, str);
                                // The newline goes in first so that the task's position is the
                                // offset where the placeholder is appended next. The task finishes
                                // later on the main thread and replaces exactly that range,
                                // because its span text is built from the same URL and so has the
                                // same length.
                                descEdit.append("\n");
                                new InsertImageTask(descEdit.getText().length(), false).execute(url);
                                descEdit.append(imgStr);
                            }
                            text = text.substring(index1, text.length());
                        }else {
                            // Text before the next tag goes through buildSpannable at the edit's
                            // text size, and the loop restarts with the tag at index 0. For
                            // "abc<img .../>def" this appends abc, then the picture, then def
                            // after the loop.
                            String str = text.substring(0, index);
                            descEdit.append(CommonUtils.buildSpannable(this, str, (int) descEdit.getTextSize()));
                            text = text.substring(index, text.length());
                        }
                    } else break;
                }
                if (!TextUtils.isEmpty(text)) {
                    descEdit.append(CommonUtils.buildSpannable(this, text, (int) descEdit.getTextSize()));
                }
            } else {
                descEdit.append(CommonUtils.buildSpannable(this, text, (int) descEdit.getTextSize()));
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_publish_use_describe;
    }

    @Override
    public String getTitleText() {
        return "问题回答";
    }

    private boolean isDescLongEnough(String str) {
        str = str.trim();
        // The greedy pattern removes everything from the first '<' to the last '>' on each line,
        // so a line holding two tags also loses the text between them. Newlines are then dropped
        // before counting to 20 characters.
        str = str.replaceAll("\\<.*\\>", "");
        str = str.replaceAll("\n", "");
        return str.length() >= 20;
    }

    @Override
    protected void onLeftClick(View v) {
        setResult(RESULT_OK);
        super.onLeftClick(v);
    }

    @Override
    protected void onRightClick(View v) {
        Editable editable = descEdit.getText();
        contentText = editable.toString().trim();
        // Drops the newline that insertion puts before each picture, so it is not stored in the
        // markup.
        contentText = contentText.replace("\n<img", "<img");
        textBuilder = new StringBuilder();
        if (!TextUtils.isEmpty(contentText)) {
            if (isDescLongEnough(contentText)) {
                //遍历段间图片
                collectImageSpans(editable);
                // The 20-character minimum is applied again, this time to the text outside image
                // spans only. The messages name a range of 20 to 1000, but the check here is the
                // minimum of 20.
                if (textBuilder.toString().replaceAll("\n", "").length() >= 20) {
                    // After collectImageSpans, imageUrls holds only local paths. If any exist, an
                    // upload starts instead of finishing; otherwise the markup is returned at
                    // once.
                    if (imageUrls != null && imageUrls.size() > 0) {
                        allImagesUploaded();
                    }else{
                        if (contentText.contains("<img") && imageSpanMap!=null && imageSpanMap.size()>0) {
                        }
                        finishWithResult();
                    }
                } else {
                    ToastUtil.showMessage(this, "请输入" + 20 + "-" + 1000 + "个字数");
                }
            } else {
                ToastUtil.showMessage(this, "除了图片，还需输入" + 20 + "-" + 1000 + "个字");
            }
        } else {
            ToastUtil.showMessage(this, "请输入" + 20 + "-" + 1000 + "个字数");
        }
    }

    public boolean allImagesUploaded() {

        // Starts an upload for the first path that does not begin with "http" and returns false,
        // so each call starts at most one upload. A result of true means every path is already
        // remote or the list is empty.
        if (imageUrls != null && imageUrls.size() > 0) {
        	for (String path : imageUrls) {
                if (!path.startsWith("http")) {   
                    uploadImage(path);
                    return false;
                }
            }
        }
        return true;
    }

    private static void showKeyboard(Context ctx, EditText view) {
        InputMethodManager inputMethodManager =(InputMethodManager)ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(view, 0);
    }

    private void collectImageSpans(Editable Spanned) {
        // Spans are sorted by start offset so that the text between them can be walked from left
        // to right.
        ImageSpan[] spans = Spanned.getSpans(0, Spanned.length(), ImageSpan.class);
        final Editable text = Spanned;
        Arrays.sort(spans, new Comparator<ImageSpan>() {
            @Override
            public int compare(ImageSpan a, ImageSpan b) {
                return text.getSpanStart(a) - text.getSpanStart(b);
            }
        });
        if (spans.length <= 0) {
            textBuilder.append(Spanned.toString());
        }
        if (imageUrls == null) {
            imageUrls = new ArrayList<>();
        }
        if (imageSpanMap == null) {
            imageSpanMap = new TreeMap<>();
        }
        // Both collections are cleared and refilled from the spans actually in the text, so
        // pictures the user has deleted drop out of them.
        imageUrls.clear();
        imageSpanMap.clear();
        int pos = 0;
        for (ImageSpan span : spans) {
            // A skipped VerticalImageSpan does not advance pos, so its text is copied into
            // textBuilder as plain text.
            if (span instanceof VerticalImageSpan) {
                continue;
            }
            int start = Spanned.getSpanStart(span);
            if (pos <= start) {
                textBuilder.append(Spanned.toString().substring(pos, start));
            }
            pos = Spanned.getSpanEnd(span);
            String str = Spanned.toString().substring(start, pos);
            if (str.length()>6) {
                //从<img src='...'/>中取出图片路径
                int index = str.indexOf("src=") + 5;
                int index2 = str.lastIndexOf("/>") - 1;
                String url;
                if (index != -1 && index2 > index && index2 < str.length()) {
                    url = str.substring(index, index2);
                    // Remote URLs go only into imageSpanMap, keyed by span start; local paths also
                    // go into imageUrls so they can be uploaded.
                    if (!url.contains("http")) {
                        imageUrls.add(url);
                    }
                    imageSpanMap.put(start, url);
                } else Logger.error("Activity", "url failed:" + str);
            }
        }
        if (pos <= Spanned.length()) {
            textBuilder.append(Spanned.toString().substring(pos, Spanned.length()));
        }
    }

    public void uploadImage(String filePath) {
        RequestHelper.uploadImage(this, "2", filePath, uploadListener);
    }

    public void insertImagePath(String path) {

        if (descEdit != null) {
            if (imageUrls == null) {
                imageUrls = new ArrayList<>();
                imageSpanMap = new TreeMap<>();
            }
            imageUrls.add(path);
            if (!descEdit.hasFocus()) {
                descEdit.requestFocus();
            }
            // Inserts at the cursor offset. If that offset is invalid when the task finishes, the
            // insert throws and onPostExecute appends the picture at the end instead.
            new InsertImageTask(descEdit.getSelectionStart(), true)
                    .execute(path);
        }
    }
    public void finishWithResult() {
        // Non-empty content is returned under "save_des" with productId as the result code instead
        // of RESULT_OK.
        if (!TextUtils.isEmpty(contentText)) {
            Intent it = new Intent();
            it.putExtra("save_des", contentText);
            setResult(productId, it);
        } else {
            setResult(RESULT_OK);
        }
        finish();
    }

    void handleImageSource(int id, InputPanelController panelController) {
        switch (id) {
            case R.id.input_btn_pic:
                if (panelController != null) {
                    panelController.reset();
                }
                // Gallery picking hides the selector's camera entry; both branches use request
                // code 202 and share one result path.
                startActivityForResult(new Intent(
                                this, MultiImageSelectorActivity.class)
                                .putExtra(
                                        "select_count_mode",
                                        0).putExtra("show_camera", false),
                        202);
                break;
            case R.id.input_btn_camera:
                if (panelController != null) {
                    panelController.reset();
                }
                // The capture intent writes to the fixed temp file. The temp directory is created
                // first, and any failure there is ignored.
                Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                this.cameraFile = new File(cameraTempPath);
                try{
                    File file = new File(PathConfig.tempPath);
                    if(!file.exists())
                        file.mkdirs();
                }catch (Exception e){
                }
                intent.putExtra("output", Uri.fromFile(cameraFile));
                startActivityForResult(intent, 202);
                break;
        }
    }

    /**
     * Non-static so it can use imageWidth, descEdit and the activity's resources. In insert mode
     * it adds a newline and then the picture at the given offset; otherwise it replaces a
     * placeholder of the same length starting there.
     */
    private class InsertImageTask extends AsyncTask<String, Integer, SpannableString> {

        private boolean insertMode;
        private int position;
        private boolean decodeFailed;

        public InsertImageTask(int position, boolean insertMode) {
            this.position = position;
            this.insertMode = insertMode;
        }

        @Override
        protected SpannableString doInBackground(String... params) {
            String path = null;
            String cachePath;
            try {
                 path = params[0];
                if (TextUtils.isEmpty(path)) {
                    return null;
                }

                // Remote images are downloaded once into picDir under the name from getFileName
                // and reused on later loads; local paths are read directly. A failed download
                // returns null without the failure toast.
                if( path.startsWith("http")){
                    cachePath = PathConfig.picDir+ CommonUtils.getFileName(path);
                    File file = new File(cachePath);
                    if(!file.exists()) {
                        HttpUtils.downloadFile(ThinApp.instance, path, cachePath);
                    }
                } else {
                    cachePath = path;
                }
            } catch (Throwable t) {
                Logger.error("Activity", "failed to load image");
                return null;
            }
            try {
                BitmapCache cache = ThinApp.instance.getCache();
                // The memory cache is keyed by the local file path. On a miss the file is decoded
                // at no more than screen size and the result is added to the cache.
                BitmapDrawable drawable = cache.getBitmapFromMemCache(cachePath);
                if (drawable == null) {
                    Resources res = getResources();
                    DisplayMetrics dm = res.getDisplayMetrics();
                    Bitmap bmp = ImageResizer.decodeFile(cachePath, dm.widthPixels, dm.heightPixels, cache, false);
                    if (bmp != null && !bmp.isRecycled()) {
                        cache.addBitmapToCache(cachePath, bmp, res);
                        drawable = new BitmapDrawable(res, bmp);
                    }
                }
                if (drawable != null) {
                    // Scaled to imageWidth with the aspect ratio kept: a width of 1020 and an 800
                    // by 600 bitmap give a height of 765.
                    int height = imageWidth*drawable.getIntrinsicHeight()/drawable.getIntrinsicWidth();
                    drawable.setBounds(0, 0, imageWidth, height);
                    // The markup uses the original path or URL rather than the cache file, so
                    // collectImageSpans later recovers the URL.
                    String str = "<img src='" + path + "'/>";
                    return buildImageSpan(drawable, str);
                }
            } catch (Throwable t) {
                Logger.error("Activity", "failed to decode image");
                decodeFailed = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(SpannableString span) {
            // Only decode failures show a toast; an empty path or a failed download ends silently.
            if (span == null && decodeFailed) {
                ToastUtil.showMessage(ProductDesNewActivity.this, "获取图片失败!");
            }
            if (span != null && descEdit != null) {

                Log.d("Activity", "insert position:" + position + ",origin text:" + descEdit.getText().toString());
                try {
                    if (insertMode) {
                        descEdit.getText().insert(position, "\n");
                        descEdit.getText().insert(position+1,span);
                        showKeyboard(ProductDesNewActivity.this, descEdit);
                    } else {
                        descEdit.getText().replace(position, position + span.length(), span);
                    }
                } catch (Exception e) {
                    descEdit.append(span);
                }
            }
        }
    }

    /**
     * The span covers the whole tag string, so the EditText's plain text keeps the tag while the
     * picture is drawn in its place. An empty string gives null.
     */
    public SpannableString buildImageSpan(Drawable drawable, String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        ImageSpan imageSpan = new ImageSpan(drawable);
        SpannableString spannableString = new SpannableString(path);
        spannableString.setSpan(imageSpan, 0, path.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }
}
