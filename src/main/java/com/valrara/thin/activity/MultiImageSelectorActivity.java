/*
 * Lets the user pick images through MultiImageSelectorFragment, which is set up from intent
 * extras, and returns the chosen paths under "select_result". In select_count_mode 1,
 * selectedPaths grows and shrinks through the fragment's select and deselect callbacks, and a
 * title-bar finish button shows the running count. A camera capture or an image preview returns a
 * result at once. With is_public_form set, a previewed image is copied to a temp JPEG, re-decoded
 * at up to 720 px and rejected if either side is under 100 px; the result then carries only
 * "path". A camera result uses code 123321 in that mode. Camera and storage permissions are
 * requested on create, and if they are refused, the settings dialog's button closes the activity.
 */
package com.valrara.thin.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.valrara.thin.R;
import com.valrara.thin.ThinApp;
import com.valrara.thin.config.PathConfig;
import com.valrara.thin.fragment.MultiImageSelectorFragment;
import com.valrara.thin.util.CommonUtils;
import com.valrara.thin.util.PermissionHelper;
import com.valrara.thin.util.ToastUtil;
import com.valrara.thin.util.image.ImageResizer;

import java.io.File;
import java.util.ArrayList;

/**
 * 多图选择
 */
public class MultiImageSelectorActivity extends BaseFragmentActivity  implements MultiImageSelectorFragment.Callback{

    /**
     * Taken from "max_select_count", defaulting to 9; used only in the finish label and passed to
     * the fragment.
     */
    private int maxSelectCount;
    /**
     * Taken from "select_count_mode", defaulting to 1; only mode 1 loads a default list and shows
     * the finish button.
     */
    private int selectCountMode;

    /**
     * When set, the preview and camera paths change the result they return.
     */
    private boolean isPublicForm = false;

    private ArrayList<String> selectedPaths = new ArrayList<String>();

    private TextView finishButton;

    /**
     * With 3 paths chosen and a maximum of 9, the label reads the finish text followed by "(3/9)".
     * With nothing chosen, the button is disabled. Does nothing outside mode 1, where finishButton
     * stays null.
     */
    private void updateFinishButton(){
        if(this.finishButton != null){
            if(this.selectedPaths == null || this.selectedPaths.size() == 0){
                finishButton.setText(getString(R.string.finish));
                finishButton.setEnabled(false);
            }else{
                finishButton.setText(getString(R.string.finish) + "(" + this.selectedPaths.size() + "/" + this.maxSelectCount + ")");
                finishButton.setEnabled(true);
            }
        }
    }

    @Override
    protected void onBackClick(View v) {
        // Back returns RESULT_CANCELED with no data.
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onRightClick(View v){
        // Finishing with an empty selection is ignored, so the caller never gets an empty list
        // with RESULT_OK.
        if(this.selectedPaths != null && this.selectedPaths.size() > 0){
            Intent intent = new Intent();
            intent.putStringArrayListExtra("select_result", selectedPaths);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    protected Fragment createFragment() {
        Intent intent = getIntent();
        this.maxSelectCount = intent.getIntExtra("max_select_count", 9);
        this.isPublicForm = intent.getBooleanExtra("is_public_form", false);
        this.selectCountMode = intent.getIntExtra("select_count_mode", 1);
        final boolean isShowCamera = intent.getBooleanExtra("show_camera", true);
        // The camera entry is hidden on one specific device model, even when "show_camera" is
        // true.
        String model = Build.MODEL;
        // 该机型不显示相机
        final boolean showCamera = isShowCamera && !(!TextUtils.isEmpty(model) && TextUtils.equals("SM-N9008",model));

        // 带入默认已选列表
        if (this.selectCountMode == 1 && intent.hasExtra("default_list")) {
            // The preselected list replaces the empty default and is passed below as
            // "default_result".
            this.selectedPaths = intent.getStringArrayListExtra("default_list");
        }

        Bundle bundle = new Bundle();
        bundle.putInt("max_select_count", this.maxSelectCount);
        bundle.putInt("select_count_mode", this.selectCountMode);
        bundle.putBoolean("show_camera", showCamera);
        bundle.putStringArrayList("default_result", this.selectedPaths);

        Fragment selectorFragment = new MultiImageSelectorFragment();
        selectorFragment.setArguments(bundle);
        return selectorFragment;
    }

    @Override
    public String getActivityTitle() {
        return "照片";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PermissionHelper.PermissionRequestBuilder builder = new PermissionHelper.PermissionRequestBuilder();
        builder.setActivity(this);
        builder.setPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        builder.setCallback(new PermissionHelper.PermissionRequestCallback() {
            @Override
            public void onResult(boolean grantedPermission) {
                // Only a refusal is handled here; if permission is granted, the screen continues
                // unchanged.
                if (!grantedPermission) {
                    PermissionHelper.showSettingsDialog(MultiImageSelectorActivity.this, new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                           finish();
                        }
                    });
                }
            }
        });
        builder.build();
        StrictMode.VmPolicy.Builder vmBuilder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(vmBuilder.build());
        vmBuilder.detectFileUriExposure();

        setLeftImage(R.drawable.icon_back);
        // The finish button exists only in mode 1, so updateFinishButton does nothing elsewhere.
        if(this.selectCountMode == 1){
            setRightText(getString(R.string.finish));
            this.finishButton = getRightText();
            updateFinishButton();
        }

    }

    @Override
    public void onImageSelected(String path) {
        // The contains check keeps each path in the list only once, even if the same selection is
        // reported twice.
        if (!this.selectedPaths.contains(path)) {
            this.selectedPaths.add(path);
        }
        updateFinishButton();
    }

    @Override
    public void onImageDeselected(String path) {
        // Deselecting a path that is not in the list just refreshes the label.
        if (this.selectedPaths.contains(path)) {
            this.selectedPaths.remove(path);
        }
        updateFinishButton();
    }

    @Override
    public void onCameraImageSaved(File file) {
        // A null file is ignored and the activity stays open.
        if(file == null){
            return;
        }
        Intent intent = new Intent();
        // The captured file is appended after any paths already selected, so the caller receives
        // all of them.
        selectedPaths.add(file.getAbsolutePath());
        intent.putStringArrayListExtra("select_result", selectedPaths);
        setResult(this.isPublicForm?123321:RESULT_OK, intent);
        finish();
    }

    @Override
    public void onPreviewImage(String imagePath) {

        Intent intent = new Intent();
        // The previewed path is appended to the current selection before the result is built.
        selectedPaths.add(imagePath);
        intent.putStringArrayListExtra("select_result", selectedPaths);
        if(isPublicForm){
            Bitmap bmp;
            // An unreadable file gives a null bitmap; the method returns without a result and the
            // activity stays open.
            bmp = BitmapFactory.decodeFile(imagePath);
            if (bmp == null) {
                return;
            }
            // Using the current time in milliseconds gives each saved copy a distinct temp file
            // name.
            String path = PathConfig.tempPath + System.currentTimeMillis() + ".jpg";
            CommonUtils.saveBitmap(path, bmp);
            bmp.recycle();
            try {
                // Decoding again from the temp file limits the result to about 720 by 720. A
                // failure here, including running out of memory, is caught below and leaves the
                // activity open.
                bmp = ImageResizer.decodeFile(path, 720, 720, ThinApp.instance.getCache());
                int width = bmp.getWidth();
                int height = bmp.getHeight();
                // For example, an 80 by 500 image is rejected with a toast and the activity stays
                // open.
                if (width >= 100 && height >= 100) {
                    CommonUtils.saveBitmap(path, bmp);
                    bmp.recycle();
                    // isPublicForm is always true in this branch, so the result carries only
                    // "path".
                    setResult(RESULT_OK, isPublicForm ? new Intent().putExtra("path", path) : intent);
                    finish();
                } else {
                    ToastUtil.showToast(this, "不能选择太小的图片");
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }else {
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
