/*
 * Lets the user pick one picture and show it in a PictureView. On save, it writes a rotated,
 * downscaled JPEG to a temp file and returns that file's path to the caller. onCreate opens the
 * multi-image selector at once with request code 100, and the selector's result feeds loadPicture.
 * loadPicture runs ImageLoadTask off the main thread, which reads the EXIF rotation into the
 * shared rotation field and decodes a sampled bitmap into the view. The save button reads the
 * view's image back, re-encodes it and applies that stored rotation.
 */
package com.valrara.thin.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.valrara.thin.R;
import com.valrara.thin.ThinApp;
import com.valrara.thin.config.PathConfig;
import com.valrara.thin.net.RequestHelper;
import com.valrara.thin.util.BitmapUtils;
import com.valrara.thin.util.CommonUtils;
import com.valrara.thin.util.Logger;
import com.valrara.thin.util.ScreenUtils;
import com.valrara.thin.util.ToastUtil;
import com.valrara.thin.util.image.ImageResizer;
import com.valrara.thin.widget.PictureView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class PictureScreenActivity extends BaseActivity {

    private final static String logTag = PathConfig.enabled + ".ChoosePic";

    private PictureView pictureView;
    /**
     * EXIF rotation in degrees. ImageLoadTask writes it on its worker thread and only the save
     * button applies it; it stays 0 until a load has run.
     */
    private int rotation;

    /**
     * Static, with a weak reference to the activity, so a pending decode does not keep a destroyed
     * activity alive; each callback checks for, or tolerates, the reference having been cleared.
     */
    private static final class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {

        private final WeakReference<PictureScreenActivity> activityRef;

        public ImageLoadTask(PictureScreenActivity context) {
            activityRef = new WeakReference<>(context);
        }

        /**
         * Any failure is caught and becomes a null result, which onPostExecute reports as a failed
         * load. This includes a cleared activity reference throwing on the rotation write.
         */
        protected Bitmap doInBackground(String... params) {
            Bitmap bitmap = null;
            try {
                if (PathConfig.enabled) Logger.debug(logTag, "Start GetUriTask :"+params[0]);
                PictureScreenActivity activity = activityRef.get();
                activity.rotation = BitmapUtils.readExifRotation(params[0]);
                bitmap = BitmapUtils.loadSampledBitmap(params[0]);
            } catch (Throwable t) {
                if (PathConfig.enabled)  Logger.debug(logTag, "GetUriTask error:" + t.getMessage());
            }
            return bitmap;
        }

        @Override
        protected void onCancelled() {
            if (PathConfig.enabled) Logger.debug(logTag, "Get Uri Task onCancelled");
            RequestHelper.dismissProgressDialog();
            // Clearing loadTask lets loadPicture start a new task after a cancel.
            if (activityRef != null && activityRef.get() != null) {
                try {
                    PictureScreenActivity activity = activityRef.get();
                    activity.loadTask = null;
                } catch (NullPointerException e) {
                    //ignore;
                }
            }
        }

        @Override
        protected void onPreExecute() {
            try {
                // Touches the activity first so that a cleared reference throws before the dialog
                // is shown; the empty catch then skips the dialog.
                activityRef.get().getResources();
                RequestHelper.showProgressDialog(activityRef.get());
            } catch (Exception e) {
            }
        }

        @Override
        protected void onPostExecute(Bitmap bmp) {
            RequestHelper.dismissProgressDialog();
            // A bitmap that no activity can display is recycled here, which frees its pixel memory
            // at once.
            if (isCancelled() || activityRef.get() == null) {
                if (bmp != null) bmp.recycle();
                return;
            }
            PictureScreenActivity activity = activityRef.get();
            try {
                // Cleared before the null check, so a failed load still lets a later pick start
                // loading.
                activity.loadTask = null;
                if (bmp == null || bmp.isRecycled()) {
                    ToastUtil.showMessage(activity, "获取图片失败");
                    return;
                }
                activity.pictureView.setImage(bmp);
            } catch (NullPointerException npe) {
                if (bmp != null) bmp.recycle();
            }
        }
    }

    /**
     * Non-null only while a load runs; loadPicture uses it to ignore a second path until the first
     * load finishes.
     */
    private ImageLoadTask loadTask;




    private void loadPicture(String path) {
        if(path !=null){
            if (PathConfig.enabled) Logger.debug(logTag, "getData:"+path);
            if (loadTask == null) {
                loadTask = new ImageLoadTask(this);
                loadTask.execute(path);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 is the selector launched from onCreate and from the choose button. Only
        // the first selected path is used, and any other result, including cancel, closes the
        // screen.
        if (resultCode == RESULT_OK && requestCode == 100) {
            //get result list of pictures
            ArrayList<String> mSelectPath  = data.getStringArrayListExtra("select_result");
            if(mSelectPath!=null && mSelectPath.size()>0){
                String file=mSelectPath.get(0);
                pictureView.setImagePath(file);
                loadPicture(file);
            }
        }else{
            this.finish();
        }
    }

    @Override
    public void onClick(View v) {
        v.clearAnimation();
        v.getId();
        switch (v.getId()) {
            case R.id.picture_choose_button:
                Intent intent = new Intent(PictureScreenActivity.this,
                        MultiImageSelectorActivity.class);
                /** 选择模式 */
                intent.putExtra("select_count_mode",0);
                startActivityForResult(intent, 100);
                break;
            case R.id.picture_save_button:
                Bitmap bitmap = pictureView.getImage();
                // Writes the view's image and recycles it, then decodes the file again at no more
                // than 720 by 720. The saved result is therefore re-encoded and bounded in size
                // before rotation.
                String filePath = PathConfig.tempPath + System.currentTimeMillis() + ".jpg";

                CommonUtils.saveBitmap(filePath, bitmap);
                bitmap.recycle();
                try {
                    bitmap = ImageResizer.decodeFile(filePath, 720, 720, ThinApp.instance.getCache());
                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();
                    // If either side is under 100 pixels, the screen closes without setting a
                    // result.
                    if(width<100||height<100){
                        ToastUtil.show(this,"不能选择太小的图片");
                        this.finish();
                        return;
                    }
                    // The EXIF rotation is applied after downscaling, and the rotated bitmap
                    // overwrites the same temp file.
                    if (rotation > 0) {
                        Bitmap old = bitmap;
                        bitmap = BitmapUtils.rotateBitmap(old, rotation);
                    }
                    CommonUtils.saveBitmap(filePath, bitmap);
                } catch (Throwable e) {
                    e.printStackTrace();
                    ToastUtil.show(this, "获取图片失败");
                    this.finish();
                    return;
                }

                pictureView.setImage(bitmap);

                // The caller receives the temp file's path under the "path" extra.
                setResult(RESULT_OK, new Intent().putExtra("path", filePath));
                PictureScreenActivity.this.finish();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pictureView = (PictureView) findViewById(R.id.picture_view);
        // Both camera parameters are capped at 500 pixels, so a 1080 by 1920 screen gives 500 and
        // 500.
        pictureView.setCameraParams(Math.min(500,PathConfig.screenWidth), Math.min(500,PathConfig.screenHeight));
        pictureView.setScreenParam(PathConfig.screenWidth, PathConfig.screenHeight
                , ScreenUtils.getStatusBarHeight(this));
        findViewById(R.id.picture_choose_button).
                setOnClickListener(this);
        findViewById(R.id.picture_save_button).
                setOnClickListener(this);
        //默认弹出选择对话框
        Intent intent = new Intent(PictureScreenActivity.this,
                MultiImageSelectorActivity.class);
        /** 选择模式 */
        intent.putExtra("select_count_mode",
                0);
        startActivityForResult(intent, 100);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (PathConfig.enabled) Logger.debug(logTag, "PictureScreen onDestroy  ");
        if (pictureView != null) {
            pictureView.onDestory();
            pictureView = null;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While the picture view is visible it receives every touch event, which drives its own
        // gesture handling.
        if (pictureView != null && pictureView.getVisibility() == View.VISIBLE)
            return pictureView.onTouchEvent(event);
        else
            return super.onTouchEvent(event);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_picture_layout;
    }

    @Override
    public String getTitleText() {
        return null;
    }
}
