/*
 * Profile editing screen: it shows the active user's avatar, nickname, slogan, height, birthday
 * and target weight, lets the user change them through pickers, and saves them. An avatar change
 * runs from the image picker to startCrop, then onActivityResult, then handleCropResult, which
 * writes face.jpg and uploads it through uploadCallback. The Save button runs collectFormData,
 * which rebuilds the shared formParams map from the views, and then posts that map; saveToProvider
 * writes such a map into the user content provider. The birthday is kept twice: as day parts for
 * display, and as birthdayMillis, which only the date picker sets.
 */
package com.valrara.thin.activity;

import android.content.ClipData;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import butterknife.Bind;
import butterknife.OnClick;

import com.valrara.thin.R;
import com.valrara.thin.ThinApp;
import com.valrara.thin.config.PathConfig;
import com.valrara.thin.action.UserManager;
import com.valrara.thin.net.RequestHelper;
import com.valrara.thin.net.callback.UploadCallback;
import com.valrara.thin.model.UserInfo;
import com.valrara.thin.provider.ThinContract;
import com.valrara.thin.util.CommonUtils;
import com.valrara.thin.util.image.ImageLoader;
import com.valrara.thin.util.ToastUtil;
import com.valrara.thin.widget.ChooseDataDialog;
import com.valrara.thin.widget.MyDatePickerDialog;

import java.io.File;
import java.io.InputStream;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyDetailActivity extends BaseActivity {

    /**
     * Request codes for onActivityResult: one for picking an image, one for cropping the picked
     * file.
     */
    private static final int REQUEST_IMAGE = 0;
    private static final int REQUEST_CROP = 2;

    @Bind(R.id.person_icon)
    ImageView mIvHeader;
    @Bind(R.id.tv_height)
    TextView mTvHeight;
    @Bind(R.id.tv_age)
    TextView mTvAge;
    @Bind(R.id.tv_nick_name)
    TextView mTvNickname;
    @Bind(R.id.tv_declaration)
    TextView mTvDeclaration;
    @Bind(R.id.tv_target)
    TextView mTvTarget;
    @Bind(R.id.et_nickname)
    EditText mEtNickname;
    @Bind(R.id.et_declaration)
    EditText mEtDeclaration;
    @Bind(R.id.tvTemperature)
    TextView tvTemperature;

    /**
     * These hold the displayed birthday. birthMonth is 1-based (January = 1), so it is shifted
     * down by one wherever Calendar or the date picker needs a 0-based month.
     */
    private int birthYear;
    private int birthMonth;
    private int birthDay;

    private UserInfo userInfo;
    /**
     * Decode size of the avatar in pixels, twice the head_icon_width dimension. For example, a
     * 60px dimension gives a 120x120 load.
     */
    private int headIconSize;
    private ImageLoader imageLoader;
    /**
     * Reused across saves; collectFormData clears it and fills it again each time.
     */
    private Map<String, String> formParams;
    /**
     * Output location of the crop. startCrop sets it only when external storage is present, and
     * handleCropResult reads the cropped image back from it.
     */
    private Uri cropUri;

    /**
     * Stays 0 until the user confirms a date in the picker, and collectFormData sends a birthday
     * only when this is non-zero. An unchanged birthday is therefore not sent.
     */
    private long birthdayMillis;
    /**
     * Avatar URL as last passed to loadHeader. It is sent as head_image on save whenever it is not
     * null.
     */
    private String headImageUrl;

    /**
     * Kept in a field so the picker's button callback can read the chosen date back from it.
     */
    private MyDatePickerDialog datePickerDialog;

    @Override
    public String getTitleText() {
        return getString(R.string.my_detail);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_my_layout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLeftImage(R.drawable.icon_back);
        setRightText(getString(R.string.save));
        // userInfo must be non-null. fillUserInfo, loadHeader and the pickers all dereference it
        // without a check.
        userInfo = UserManager.getActiveUser();

        headIconSize = getResources().getDimensionPixelOffset(R.dimen.head_icon_width) * 2;
        imageLoader = new ImageLoader(this);
        // Uses the application-wide cache, so an avatar already cached by the app can be reused
        // here.
        imageLoader.setImageCache(((ThinApp) getApplicationContext()).getCache());
        imageLoader.setImageFadeIn(false);

        formParams = new HashMap<>();

        mTvNickname.setText(getString(R.string.nickname));
        mTvDeclaration.setText(getString(R.string.declaration) + ":");

        // Runs last because it writes into the bound views and needs imageLoader to be ready for
        // the avatar.
        fillUserInfo();
    }

    private void fillUserInfo() {

        /**
         * 宣言
         */
        String slogan = userInfo.slogan;

        String head = userInfo.head;
        float target_weight = userInfo.target_weight;

        // loadHeader also records head as headImageUrl, so an unchanged avatar URL is sent again
        // on save.
        loadHeader(head);

        if (!TextUtils.isEmpty(slogan)) {
            mEtDeclaration.setText(slogan);
        }
        // A target weight of 0 counts as unset, and the view keeps its placeholder text.
        if (target_weight != 0) {
            mTvTarget.setText(String.valueOf(target_weight));
        }

        String nickName = userInfo.nickName;
        if (!TextUtils.isEmpty(nickName)){
            mEtNickname.setText(nickName);
        }

        int height = userInfo.height;
        // A height of 0 or less counts as unset, and the view keeps its placeholder text.
        if (height>0){
            mTvHeight.setText(String.valueOf(height));
        }

        // birthday is in epoch milliseconds. A value of 0 shows the epoch date in the device's
        // time zone, e.g. 1970-1-1 east of UTC. Calendar.MONTH is 0-based, hence the +1 on the
        // month.
        long birthday = userInfo.birthday;
        Calendar instance = Calendar.getInstance();
        instance.setTimeInMillis(birthday);
        birthYear = instance.get(Calendar.YEAR);
        birthMonth = instance.get(Calendar.MONTH)+1;
        birthDay = instance.get(Calendar.DAY_OF_MONTH);
        String ageStr = birthYear+"-"+birthMonth+"-"+birthDay;
        mTvAge.setText(ageStr);
    }

    @OnClick({R.id.person_header, R.id.person_height, R.id.person_age, R.id.person_target,
            R.id.rlTemperature})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.person_header:
                // The picked path comes back in onActivityResult under REQUEST_IMAGE.
                startActivityForResult(new Intent(this, MultiImageSelectorActivity.class)
                        .putExtra("select_count_mode", 0), REQUEST_IMAGE);
                break;
            case R.id.person_height:
                // The picker hands back strings, and value[0] is the chosen height. The list spans
                // 1 to 200 cm and preselects 170 when gender is 1, otherwise 160.
                ChooseDataDialog chooseDataDialog =
                        new ChooseDataDialog(this, (dialog, value) -> mTvHeight.setText(value[0]));
                chooseDataDialog.putListData(1, 200, "cm",
                        userInfo.gender == 1 ? 170 : 160);
                chooseDataDialog.setChooseTitle("身高");
                chooseDataDialog.show();
                break;
            case R.id.person_age:
                // The picker opens on the stored birthday, with birthMonth converted back to
                // 0-based. On the positive button, the picker's 0-based month is stored +1 for
                // display, while Calendar.set gets the raw month. For example, date {1990, 4, 12}
                // shows 1990-5-12 and sets birthdayMillis to 12 May 1990 at the current time of
                // day. Any other button only dismisses.
                datePickerDialog = new MyDatePickerDialog(this, (dialog, which) -> {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        int[] date = datePickerDialog.getDate();
                        if (date != null && date.length == 3) {
                            birthYear = date[0];
                            birthMonth = date[1] + 1;
                            birthDay = date[2];
                            Calendar instance = Calendar.getInstance();
                            instance.set(birthYear, date[1], birthDay);
                            birthdayMillis = instance.getTimeInMillis();
                            String ageStr = birthYear + "-" + birthMonth + "-" + birthDay;
                            mTvAge.setText(ageStr);
                        }
                    }
                    dialog.dismiss();
                }, birthYear, birthMonth - 1, birthDay);

                break;
            case R.id.person_target:
                // Two columns: whole kilograms from 20 to 200 (preselected 65 when gender is 1,
                // else 50) and one decimal digit from 0 to 9. For example, picks 68 and 5 show
                // 68.5.
                ChooseDataDialog targetDataDialog =
                        new ChooseDataDialog(this, (dialog, value) -> mTvTarget.setText(value[0] + "." + value[1]));
                targetDataDialog.putListData(20, 200, ".", userInfo.gender == 1 ? 65 : 50);
                targetDataDialog.putListData(0, 9, "kg", 0);
                targetDataDialog.show();
                break;
            case R.id.rlTemperature:
                // The same two-column form for temperature: 30 to 50 preselected at 36, and a
                // tenths digit preselected at 5, so the default reads 36.5.
                ChooseDataDialog dialog = new ChooseDataDialog(this, (dialogInterface, value) ->
                        tvTemperature.setText(value[0] + "." + value[1]));
                dialog.putListData(30, 50, ".", 36);
                dialog.putListData(0, 9, "℃", 5);
                dialog.show();
                break;
        }
    }

    /**
     * Builds a square 200x200 crop request for the picked file. From API 24 (N) on, the file is
     * shared through a FileProvider content URI with a read grant, and the output URI gets a write
     * grant and is placed in ClipData so the grant reaches the crop app; older versions use plain
     * file URIs. Without external storage no output file is set, and the cropped bitmap is
     * requested inline through return-data.
     */
    public void startCrop(String uri) {
        // A null path from the picker ends the flow without cropping.
        if (uri == null) {
            Log.i("tag", "The uri is not exist.");
            return;
        }

        Intent intent = new Intent("com.android.camera.action.CROP");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(FileProvider.getUriForFile(this,"com.valrara.thin.fileprovider",new File(uri)), "image/*");
            if (CommonUtils.hasSdCard()) {
                // The crop output goes to small.jpg at the external storage root, and cropUri
                // keeps it for handleCropResult.
                String path = Environment.getExternalStorageDirectory().getPath() + "/small.jpg";
                cropUri = FileProvider.getUriForFile(this,"com.valrara.thin.fileprovider",new File(path));
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                intent.setClipData(ClipData.newRawUri(null, cropUri));
                intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);
                intent.putExtra("outputFormat",
                        Bitmap.CompressFormat.JPEG.toString());
            } else {
                intent.putExtra("return-data",
                        true);
            }
        } else {
            intent.setDataAndType(Uri.fromFile(new File(uri)), "image/*");
            if (CommonUtils.hasSdCard()) {
                String path = "file:///" + Environment.getExternalStorageDirectory().getPath() + "/small.jpg";
                cropUri = Uri.parse(path);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);
                intent.putExtra("outputFormat",
                        Bitmap.CompressFormat.JPEG.toString());
            } else {
                intent.putExtra("return-data",
                        true);
            }
        }
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 200);

        startActivityForResult(intent, REQUEST_CROP);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result code of 0 is RESULT_CANCELED: the picker or the crop was abandoned, so nothing
        // is handled.
        if (resultCode == 0) {
            return;
        }
        switch (requestCode) {
            case REQUEST_IMAGE:
                if (resultCode == RESULT_OK) {
                    // Only the first selected path is cropped.
                    List<String> paths = data.getStringArrayListExtra("select_result");
                    startCrop(paths.get(0));
                }
                break;
            case REQUEST_CROP:
                if (data != null) {
                    handleCropResult(data);
                }
                break;
        }
    }

    /**
     * Chooses where the bitmap comes from by storage state, matching the choice made in startCrop.
     * Without external storage, the bitmap arrives inline under the data extra; with it, the
     * bitmap is decoded from cropUri. Either way it is saved as face.jpg in the picture directory
     * and uploaded through uploadCallback.
     */
    private void handleCropResult(Intent data) {
        Bundle bundle = data.getExtras();

        if (bundle != null && !CommonUtils.hasSdCard()) {
            Bitmap bitmap = bundle.getParcelable("data");
            if (bitmap != null) {
                final String fileStr = PathConfig.picDir + "face.jpg";
                CommonUtils.saveBitmap(fileStr, bitmap);
                RequestHelper.uploadImage(this, "2", fileStr, uploadCallback);
            }
        } else if (CommonUtils.hasSdCard()) {
            // try-with-resources closes the stream even when decoding, saving or uploading throws.
            // Any exception is only printed.
            try (InputStream in = getContentResolver().openInputStream(cropUri)) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                final String fileStr = PathConfig.picDir + "face.jpg";
                CommonUtils.saveBitmap(fileStr, bitmap);
                RequestHelper.uploadImage(this, "2", fileStr, uploadCallback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }

    /**
     * Initialised at construction, so the callback exists before any crop result can arrive.
     */
    private UploadCallback uploadCallback = new HeadUploadCallback(this);

    @Override
    protected void onRightClick(View v) {
        // Nothing is sent when collectFormData rejects the form, e.g. for an empty nickname.
        // MyDetailSaveCallback handles the response.
        if (collectFormData())
            RequestHelper.requestJson(this, "https://api.example/api/v1/user/set_user_info.json", formParams,
                    new MyDetailSaveCallback(this), true);
    }

    public void loadHeader(String headUrl) {
        // Returns without touching the avatar if it is called before the loader or the view is set
        // up.
        if (imageLoader == null || mIvHeader == null)
            return;

        // The default avatar for the gender is set first, so it stays visible when there is no URL
        // or while the download is in progress.
        if (userInfo.gender==1){
            mIvHeader.setImageResource(R.drawable.default_header_male);
        }else {
            mIvHeader.setImageResource(R.drawable.default_header_female);
        }

        headImageUrl = headUrl;

        // The literal string "null" is treated like an empty URL, although headImageUrl still
        // keeps it.
        if (TextUtils.isEmpty(headImageUrl) || headImageUrl.equals("null"))
            return;
        // The local cache file is named from the URL and placed in the picture directory.
        final String path = PathConfig.picDir + CommonUtils.getFileName(headImageUrl);
        imageLoader.loadImage(headImageUrl, mIvHeader, headIconSize, headIconSize, path,
                3);
    }

    private boolean collectFormData() {

        // Cleared first so that keys from a previous save do not carry over into this one.
        formParams.clear();

        String nickname = mEtNickname.getText().toString();
        String declaration = mEtDeclaration.getText().toString();

        // Only the nickname is required; the declaration may be sent empty.
        if (TextUtils.isEmpty(nickname)) {
            ToastUtil.showToast(this, R.string.entry_nickname);
            return false;
        }
        formParams.put("nickname", nickname);
        formParams.put("declaration", declaration);

        if (!TextUtils.isEmpty(mTvAge.getText().toString())&&birthdayMillis!=0){
            formParams.put("birthday", String.valueOf(birthdayMillis));
        }

        String temperatureStr = tvTemperature.getText().toString();
        // Each picker field is sent only when its text differs from its placeholder string, which
        // means a value was filled in by fillUserInfo or chosen by the user.
        if (!TextUtils.equals(temperatureStr,getString(R.string.pls_entry_temperature))){
            formParams.put("temperature",temperatureStr);
        }

        String height = mTvHeight.getText().toString();
        if (!TextUtils.equals(height,getString(R.string.entry_height))){
            formParams.put("height", height);
        }

        String target = mTvTarget.getText().toString();
        if (!TextUtils.equals(target,getString(R.string.pls_entry_target))){
            formParams.put("target_weight", target);
        }

        if (headImageUrl != null)
            formParams.put("head_image", headImageUrl);

        if (headImageUrl != null)
            formParams.put("head_image", headImageUrl);


        // The token is read from the active user at save time, not from the userInfo captured in
        // onCreate.
        formParams.put("token", UserManager.getActiveUser().token);
        return true;
    }

    /**
     * Maps form keys to user columns (nickname to nick_name, declaration to slogan, head_image to
     * head_icon) and copies only the keys present in the map. A birthday also stores the age
     * computed from it. A null map writes nothing.
     */
    public void saveToProvider(final Map<String, String> map) {
        if (map == null) return;
        ContentValues values = new ContentValues();
        final String userId = userInfo.userId;
        values.put("user_id", userId);
        String birthday = map.get("birthday");
        if (map.containsKey("birthday")) {
            values.put("birthday", birthday);
            values.put("age", CommonUtils.getAge(CommonUtils.toLong(birthday)));
        }
        if (map.containsKey("target_weight")) {
            values.put("target_weight", map.get("target_weight"));
        }
        if (map.containsKey("height")) {
            values.put("height", map.get("height"));
        }
        if (map.containsKey("nickname")) {
            values.put("nick_name", map.get("nickname"));
        }
        if (map.containsKey("declaration")) {
            values.put("slogan", map.get("declaration"));
        }
        if (map.containsKey("head_image")) {
            values.put("head_icon", map.get("head_image"));
        }

        values.put("update_on_insert_failure", true);
        values.put("update_on_insert_failure_key",
                "user_id");
        // The active user is switched to this id only when the insert returns a non-null URI.
        // Without the application instance, nothing is written.
        if (ThinApp.instance != null && ThinApp.instance.getContentResolver().insert(ThinContract.User.CONTENT_URI, values) != null) {
            UserManager.switchUser(userId);
        }
    }
}
