/*
 * Launch screen that gates the app on a privacy notice and a permission request. A fresh start
 * shows the notice while prefs_first_login is true, or otherwise goes straight to the permission
 * request; agreeing to the notice also leads there. When the helper reports the permissions
 * granted, the callback adds a LoginFragment or SplashFragment into the container and clears the
 * temp directory in the background. Refusing either step exits the process. FragmentLoader is a
 * separate runnable that swaps the shown fragment with a fade.
 */
package com.valrara.thin.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.afollestad.materialdialogs.MaterialDialog;
import com.valrara.thin.R;
import com.valrara.thin.config.PathConfig;
import com.valrara.thin.config.PrefsHelper;
import com.valrara.thin.fragment.BaseTitleFragment;
import com.valrara.thin.fragment.LoginFragment;
import com.valrara.thin.fragment.SplashFragment;
import com.valrara.thin.util.CommonUtils;
import com.valrara.thin.util.DialogUtils;
import com.valrara.thin.util.FileUtil;
import com.valrara.thin.util.PermissionHelper;

import java.io.File;
import java.lang.ref.WeakReference;

public class SplashActivity extends BaseFragmentActivity {

    /**
     * Set from the intent's login extra only once permissions are granted; false until then.
     */
    private boolean loggedIn;
    /**
     * Built only on the first-login path, so it stays null otherwise.
     */
    private MaterialDialog privacyDialog;

    private void clearCache() {
        // Deletion runs off the main thread; failures are printed and otherwise ignored.
        new Thread(() -> {
            try {
                FileUtil.deleteRecursively(new File(PathConfig.tempPath));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }

    private void buildPrivacyDialog() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.title("个人信息保护指引");
        String protocolContent = "欢迎您使用瘦啦！我们将通过瘦啦的《用户协议和隐私政策》帮助您了解我们收集、使用、存储和共享个人信息的情况，了解您的相关权利。为了您能正常方便的使用瘦啦各项功能，我们需要申请设备权限和设备信息。\n"
                + "如您同意，请点击下方按钮以接受我们的服务。";
        builder.content(protocolContent);
        builder.positiveText("同意");
        builder.negativeText("拒绝并退出");
        builder.neutralText("用户协议和隐私政策");
        builder.onPositive((dialog, which) -> {
            requestPermissions();
        });
        builder.onNegative((dialog, which) -> {
            // Refusing ends the whole process, not just this activity.
            System.exit(0);
        });
        builder.onNeutral((dialog, which) -> {
            // After the agreement page is opened the same dialog is shown again, so the user still
            // has to agree or refuse.
            CommonUtils.openUrl(this, "http://service.example/thin/agreement.html");
            showPrivacyDialog();
        });
        // Back presses and outside touches cannot dismiss the dialog, which leaves only the three
        // buttons.
        builder.cancelable(false);
        privacyDialog = builder.build();
    }

    /**
     * Needs buildPrivacyDialog to have run first; privacyDialog is null before that.
     */
    private void showPrivacyDialog() {
        privacyDialog.show();
    }

    private void showLogoutDialog() {
        DialogUtils.showConfirmDialog(this, "提示", getString(R.string.logout_by_other_alert), "确定", null, (dialog, which) -> dialog.dismiss());
    }

    private void requestPermissions() {
        final PermissionHelper.PermissionRequestBuilder builder = new PermissionHelper.PermissionRequestBuilder();
        builder.setActivity(this);
        builder.setPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        builder.setCallback(granted -> {
            if(granted) {
                loggedIn = getIntent().getBooleanExtra("login", false);
                BaseTitleFragment switchFragment;
                // With the login extra set, a true kick extra adds a notice dialog over the
                // LoginFragment. Without it, system messages are flagged to be shown and
                // SplashFragment is used.
                if (loggedIn) {
                    if (getIntent().getBooleanExtra("kick", false)) {
                        showLogoutDialog();
                    }
                    switchFragment = new LoginFragment();
                } else {
                    PrefsHelper.setBoolean(this, "prefs_key_show_system_message", true);
                    switchFragment = new SplashFragment();
                }
                PrefsHelper.setBluetoothState(this, 1);
                getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, switchFragment).commit();
                // The temp directory is cleared only after a grant, never on refusal.
                clearCache();
            } else PermissionHelper.showSettingsDialog(this, (dialog, which) -> System.exit(0));
        });
        builder.build();
    }

    @Override
    protected void onPreCreate() {
        // createFragment below returns null; the visible fragment is added later from the
        // permission callback.
        finishWithoutFragment = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 200 from any launched activity closes the splash screen, whatever the
        // request code.
        if (resultCode == 200) {
            finish();
        }
    }

    @Override
    protected Fragment createFragment() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        // Android requires requestWindowFeature before the content view is set, so this works only
        // if getLayoutId is called before the layout is applied.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        return R.layout.activity_splash_layout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation from saved state, neither the notice nor the permission request runs
        // again; the fragment manager restores the fragment it had added.
        if (savedInstanceState == null) {
            // Defaults to true, and nothing in this class stores it, so the notice appears on each
            // fresh start until the flag is changed elsewhere.
            boolean firstLogin = PrefsHelper.getBoolean(this, "prefs_first_login", true);
            if (firstLogin) {
                buildPrivacyDialog();
                showPrivacyDialog();
            } else {
                requestPermissions();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissed so the dialog's window does not outlive the activity; the null check covers
        // launches where it was never built.
        if(null != privacyDialog) {
            privacyDialog.dismiss();
            privacyDialog = null;
        }
    }

    @Override
    public String getActivityTitle() {
        return null;
    }

    /**
     * Runnable that replaces the content of fragment_container with a new instance of
     * fragmentClass, applying arguments if given, removing previousFragment, and using fade
     * animations. The activity is held weakly, so a queued loader does not keep it alive.
     */
    public static final class FragmentLoader implements Runnable {
        private final WeakReference<FragmentActivity> activityRef;
        private final Class<?> fragmentClass;
        private final Fragment previousFragment;
        private final Bundle arguments;

        public FragmentLoader(FragmentActivity paramFragmentActivity, Class<?> paramClass, Fragment paramFragment) {
            this(paramFragmentActivity, paramClass, paramFragment, null);
        }

        FragmentLoader(FragmentActivity paramFragmentActivity, Class<?> paramClass, Fragment paramFragment, Bundle paramBundle) {
            this.activityRef = new WeakReference<>(paramFragmentActivity);
            this.fragmentClass = paramClass;
            this.previousFragment = paramFragment;
            this.arguments = paramBundle;
        }

        @Override
        public void run() {
            Fragment localFragment = null;
            try {
                // Needs an accessible no-argument constructor. If creation fails, localFragment
                // stays null and is still passed to replace, where any exception is caught and
                // printed.
                localFragment = (Fragment) this.fragmentClass.newInstance();
                try {
                    if (this.arguments != null) {
                        localFragment.setArguments(this.arguments);
                    }
                } catch (Exception ignored) {
                }
            } catch (Exception ignored) {
            }
            try {
                // A cleared weak reference makes get() return null, and the resulting exception is
                // caught below.
                FragmentTransaction localFragmentTransaction = this.activityRef.get().getSupportFragmentManager().beginTransaction().setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
                localFragmentTransaction.replace(R.id.fragment_container, localFragment);
                if (this.previousFragment != null) {
                    localFragmentTransaction.remove(this.previousFragment);
                }
                // commitAllowingStateLoss lets the swap run even after the activity's state was
                // saved, at the cost that the change may be lost on restore.
                localFragmentTransaction.commitAllowingStateLoss();
            } catch (Exception localException) {
                localException.printStackTrace();
            }
        }
    }
}
