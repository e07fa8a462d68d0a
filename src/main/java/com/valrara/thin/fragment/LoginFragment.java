/*
 * Login screen. initViews binds the views, restores the saved phone and password from prefs, and
 * attaches a DelayedSearchWatcher to the phone field. The login button validates the input,
 * registers this fragment with UserManager and starts the login. onData then moves to MainActivity
 * with CLEAR_TOP and finishes the current activity. AvatarLoadTask looks up a head icon URL for a
 * phone in the User provider off the main thread, builds a circular bitmap through the shared
 * BitmapCache, and shows it only while the phone field still holds that phone.
 */
package com.valrara.thin.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.valrara.thin.R;
import com.valrara.thin.ThinApp;
import com.valrara.thin.action.UserManager;
import com.valrara.thin.activity.MainActivity;
import com.valrara.thin.activity.RegisterActivity;
import com.valrara.thin.activity.ResetPasswordActivity;
import com.valrara.thin.config.PathConfig;
import com.valrara.thin.config.PrefsHelper;
import com.valrara.thin.provider.ThinContract;
import com.valrara.thin.util.CommonUtils;
import com.valrara.thin.util.HttpUtils;
import com.valrara.thin.util.ToastUtil;
import com.valrara.thin.util.image.BitmapCache;
import com.valrara.thin.util.image.ImageLoader2;
import com.valrara.thin.util.image.ImageResizer;
import com.valrara.thin.util.os.AsyncTask;
import com.valrara.thin.widget.ViewableTextView;

import java.io.File;
import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class LoginFragment extends BaseTitleFragment implements UserManager.Listener {
    private ImageView headIcon;
    EditText phoneEdit;
    private ViewableTextView passwordEdit;
    @SuppressLint("HandlerLeak")
    final Handler handler = new SearchHandler(this);

    /**
     * The phone must pass CommonUtils.isPhoneNumber, and the password must have at least 6
     * characters. For example, "12345" fails and "123456" passes. The first failing check shows
     * its toast and returns false.
     */
    private boolean validateInput() {
        String phone = this.phoneEdit.getText().toString();
        String password = this.passwordEdit.getText();
        if (!CommonUtils.isPhoneNumber(phone)) {
            ToastUtil.showMessage(this.activity, getString(R.string.check_your_phone));
            return false;
        } else if (TextUtils.isEmpty(password) || password.length() <= 5) {
            ToastUtil.showMessage(this.activity, getString(R.string.entry_pwd));
            return false;
        } else {
            return true;
        }
    }

    /**
     * The watcher is added after the saved phone is set, so restoring the phone does not fire it.
     * Later edits do. Missing prefs give empty fields.
     */
    private void fillSavedAccount() {
        this.phoneEdit.setText(PrefsHelper.getString(this.activity, "prefs_account", ""));
        this.phoneEdit.addTextChangedListener(new DelayedSearchWatcher(this));
        this.passwordEdit.setText(PrefsHelper.getString(this.activity, "prefs_password", ""));
    }

    /**
     * Returns head_icon from the first User row whose phone matches. It returns null when there is
     * no row or the query throws.
     */
    private String queryHeadIcon(String phone) {
        String url = null;
        Cursor cursor = null;
        try {
            try {
                cursor = this.activity.getContentResolver().query(ThinContract.User.contentUri, new String[]{"head_icon"}, "phone=?", new String[]{phone}, null);
                // The cursor is closed on every path: the found row, an empty or null result, an
                // exception, and the rethrow below.
                if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                    url = cursor.getString(0);
                    if (cursor != null) {
                        cursor.close();
                    }
                } else if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (cursor != null) {
                    cursor.close();
                }
            }
            return url;
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            throw th;
        }
    }

    @Override
    protected void onOtherClick(View v) {
        switch (v.getId()) {
            case R.id.login_btn:
                if (validateInput()) {
                    // The listener is set before login starts, so onData and showMessage on this
                    // fragment receive the outcome.
                    UserManager.setListener(this);
                    UserManager.login(this.activity, this.phoneEdit.getText().toString(), this.passwordEdit.getText());
                    return;
                }
                return;
            case R.id.tv_skip:
                // The skip view is hidden in initViews, but it stays wired. Tapping it goes to
                // MainActivity without logging in.
                startActivity(new Intent(this.activity, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                this.activity.finish();
                return;
            case R.id.register_btn:
                // Starts registration with request code 200.
                startActivityForResult(new Intent(this.activity, RegisterActivity.class), 200);
                return;
            case R.id.forget_password:
                ResetPasswordActivity.start(this.activity, 1);
                return;
            default:
                return;
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_login_layout;
    }

    @Override
    protected void initViews(LayoutInflater inflater, View view) {
        this.phoneEdit = (EditText) view.findViewById(R.id.et_phone);
        TextView skipView = (TextView) view.findViewById(R.id.tv_skip);
        skipView.setOnClickListener(this);
        skipView.setVisibility(View.GONE);
        this.passwordEdit = (ViewableTextView) view.findViewById(R.id.et_password);
        this.passwordEdit.setHintColor(getResources().getColor(R.color.login_page_color_grey_hint));
        this.passwordEdit.setHintText(getString(R.string.entry_password));
        this.passwordEdit.setTextColor(getResources().getColor(R.color.login_page_color_grey));
        // Caps the password at 18 characters, matching the minimum of 6 enforced in validateInput.
        this.passwordEdit.setMaxlength(18);
        this.passwordEdit.setNeedFocusChangeListener(null);
        this.headIcon = (ImageView) view.findViewById(R.id.person_icon);
        view.findViewById(R.id.forget_password).setOnClickListener(this);
        view.findViewById(R.id.register_btn).setOnClickListener(this);
        view.findViewById(R.id.login_btn).setOnClickListener(this);
        fillSavedAccount();
    }

    /**
     * The response object is not read. Any success leads to MainActivity, and an exception while
     * starting it is only printed.
     */
    @Override
    public void onData(JSONObject obj) {
        try {
            startActivity(new Intent(this.activity, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            this.activity.finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showMessage(String message, boolean show) {
        FragmentActivity activity = this.activity;
        ToastUtil.showMessage(activity, message);
    }

    /**
     * Holds the fragment only through a WeakReference, so a pending task does not keep a closed
     * fragment alive. It carries the phone it was started for.
     */
    static final class AvatarLoadTask extends AsyncTask<Void, Void, Drawable> {
        private final WeakReference<LoginFragment> fragmentRef;
        private String phone;

        public AvatarLoadTask(LoginFragment fragment, String phone) {
            this.fragmentRef = new WeakReference<>(fragment);
            this.phone = phone;
        }

        @Override
        protected Drawable doInBackground(Void... params) {
            Drawable drawable = null;
            try {
                // If the fragment is gone, this dereference throws. The catch below then returns
                // null, and onPostExecute also skips the update.
                String url = this.fragmentRef.get().queryHeadIcon(this.phone);
                if (!TextUtils.isEmpty(url)) {
                    String fileName = CommonUtils.getFileName(url);
                    // The local file sits in PathConfig.picDir under the file name taken from the
                    // URL.
                    String fullPath = PathConfig.picDir + fileName;
                    File file = new File(fullPath);
                    if (file.exists() || HttpUtils.downloadFile(this.fragmentRef.get().activity, url, fullPath)) {
                        HttpUtils.downloadFile(this.fragmentRef.get().activity, url, fullPath);
                    }
                    BitmapCache mBitmapCache = ThinApp.instance.getCache();
                    // The cache is keyed by the full file path, so a second lookup for the same
                    // URL skips decoding.
                    drawable = mBitmapCache.get(fullPath);
                    if (drawable == null) {
                        Resources r = this.fragmentRef.get().getResources();
                        // Decodes with the bounds 200 by 200 and cuts the result into a circle.
                        // That circle is cached and wrapped as the returned drawable.
                        Bitmap bitmap = ImageResizer.decodeFile(fullPath, 200, 200, mBitmapCache, false);
                        if (bitmap != null && !bitmap.isRecycled()) {
                            Bitmap bitmap2 = ImageLoader2.toCircle(bitmap, true);
                            mBitmapCache.put(fullPath, bitmap2, r);
                            drawable = new BitmapDrawable(r, bitmap2);
                        }
                    }
                }
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
            return drawable;
        }

        @Override
        protected void onPostExecute(Drawable result) {
            // Ignored when the task was cancelled or the fragment is gone.
            if (!isCancelled() && this.fragmentRef.get() != null) {
                try {
                    // Applied only while the phone field still equals the looked-up phone, so an
                    // older lookup cannot replace the icon after the user edits the number. A null
                    // result shows the circle placeholder.
                    if (TextUtils.equals(this.fragmentRef.get().phoneEdit.getText().toString(), this.phone)) {
                        if (result == null) {
                            this.fragmentRef.get().headIcon.setImageResource(R.drawable.circle);
                        } else {
                            this.fragmentRef.get().headIcon.setImageDrawable(result);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
