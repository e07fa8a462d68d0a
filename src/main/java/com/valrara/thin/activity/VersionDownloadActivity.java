package com.valrara.thin.activity;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.valrara.thin.R;
import com.valrara.thin.common.AppConfig;
import com.valrara.thin.common.PrefUtils;
import com.valrara.thin.util.ConfigSync;
import com.valrara.thin.utils.DialogUtils;
import com.valrara.thin.utils.FileUtils;
import com.valrara.thin.utils.ToastUtils;
import com.valrara.thin.http.HttpUtils;
import com.valrara.thin.http.callback.HttpCallback;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * 版本更新
 */
public class VersionDownloadActivity extends BaseActivity implements DialogInterface.OnCancelListener {

    /**
     * Both install and open-dialog actions cancel id 10, whatever id the service was started with.
     */
    public static final int NOTIFICATION_ID = 10;
    public static final int ACTION_GET_VERSION = 0x01;
    public static final int ACTION_STOP_DOWN = 0x02;
    public static final int ACTION_INSTALL_APK = 0x03;
    public static final int ACTION_OPEN_DIALOG = 0x04;

    /**
     * Stays 0 when no action is given, and onCreate finishes on 0.
     */
    private int action = 0x00;

    String message;

    boolean needInstall;

    String versionInfo;

    /**
     * Used both for the version comparison and as the APK file name under AppConfig.DOWNLOAD_DIR.
     */
    String latestVersion;

    boolean forceUpdate = false;

    boolean canExit = false;

    private HttpCallback responseListener = new VersionCheckCallback(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent.getExtras() != null) {
            // getInt returns 0 for a missing key, which falls through to finish().
            action = intent.getExtras().getInt("action");
            if (ACTION_GET_VERSION == action) {
                checkVersion();
            } else if (ACTION_STOP_DOWN == action) {
                createStopDialog();
            } else if (ACTION_INSTALL_APK == action) {
                NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                nm.cancel(NOTIFICATION_ID);
                installApk();
            } else if (ACTION_OPEN_DIALOG == action) {
                NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                nm.cancel(NOTIFICATION_ID);
                finish();
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    public static void start(Context context) {
        // 1 equals ACTION_GET_VERSION, so this overload always starts a version check.
        context.startActivity(new Intent(context, VersionDownloadActivity.class).putExtra("action", 1));
    }

    public static void start(Context context, int action) {
        context.startActivity(new Intent(context, VersionDownloadActivity.class).putExtra("action", action));
    }

    @Override
    public int getLayoutRes() {
        return 0;
    }

    @Override
    public String getTitleText() {
        return null;
    }

    /**
     * get latest version info
     */
    public void checkVersion() {
        Map<String, String> param = new HashMap<>();
        param.put("platform", "2");
        // Must stay equal to verName in isNeedUpdate, or the server request and the local
        // comparison would use different current versions.
        param.put("version", "2.7.1.0");
        param.put("channel", String.valueOf(6));
        param.put("type", "1");
        // The last argument is !forceUpdate, which is true while forceUpdate keeps its initial
        // false.
        HttpUtils.post(this, "http://api.weightapp.example/thin/api/v1/system/get_release_version.json", param, responseListener, !forceUpdate);
    }

    /**
     * check version info
     */
    public void checkUpdate() {
        // get current version info
        if (isNeedUpdate()) {
            try {
                // An exception from showing the dialog is swallowed without logging.
                showUpdateDialog();
            } catch (Exception e) {
            }
        }
    }

    public boolean isNeedUpdate() {
        // 当前版本名称
        String verName = String.valueOf("2.7.1.0");
        // 返回当前版本名称和最新版本名称 相等返回0,最新版本大于当前版本返回一个正数,否则返回负数
        int compareToResult = ConfigSync.compareVersions(latestVersion, verName);
        return compareToResult > 0;
    }

    private void showUpdateDialog() {
        // Must equal the path the service saved, so the download's name has to be exactly
        // latestVersion.
        String apkPath = AppConfig.DOWNLOAD_DIR + latestVersion;
        String savedUrl = PrefUtils.getString(this, "pref_apk_url", null);

        // Install is offered only if all three hold: the saved path matches, the state is 5, and
        // FileUtils.isValidApk accepts the file; otherwise the update label is shown.
        needInstall = TextUtils.equals(savedUrl, apkPath) && PrefUtils.getInt(this, "pref_download_apk_state", 0) == 5 && FileUtils.isValidApk(this, savedUrl);

        String postivieText = needInstall ? "立即安装" : "现在更新";
        // The exit label needs both canExit and forceUpdate; with their defaults, both false, the
        // cancel label is used.
        String negativeText = canExit && forceUpdate ? "退出应用" : "取消更新";
        Dialog updateDialog = DialogUtils.showDialog(this, null, message, postivieText, negativeText, new UpdateDialogListener(this));
        // Dismissing the dialog by back or outside tap reaches onCancel, which finishes the
        // activity.
        updateDialog.setOnCancelListener(this);
    }

    public void installApk() {
        String apkUrl = PrefUtils.getString(this, "pref_apk_url", null);
        File apkPath = (new File(apkUrl));
        if (!apkPath.exists() || !isSignedLikeThisApp(apkPath)) {
            // Resetting the state to 1 makes showUpdateDialog stop offering install for this file.
            PrefUtils.putInt(this, "pref_download_apk_state", 1);
            ToastUtils.show(this, "找不到下载apk，请重新下载");
        } else {
            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            nm.cancel(NOTIFICATION_ID);
            try {
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileProvider.getUriForFile(this, "com.valrara.thin.fileprovider", apkPath) : Uri.fromFile(apkPath), "application/vnd.android.package-archive");
                startActivity(intent);
            } catch (Exception e) {
                ToastUtils.show(this, "找不到安装程序");
            }
        }
        // Runs on every path, including a missing file or a failed launch.
        finish();
    }

    private boolean isSignedLikeThisApp(File apk) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            // Fails if the archive cannot be parsed, has no signatures, or declares a different
            // package name.
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || installed.signatures == null || !getPackageName().equals(archive.packageName)) {
                return false;
            }
            // Set equality ignores order: archive {A, B} matches installed {B, A}, but {A} does
            // not match {A, B}.
            return new HashSet<Signature>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
        } catch (Exception e) {
            // Any error, including looking up this app's own package, counts as not matching.
            return false;
        }
    }

    /**
     * 删除取消dialog
     */
    public void createStopDialog() {
        String title = getString(R.string.app_name);
        // The app name is both the dialog title and the format argument of the message.
        Dialog cancelDialog = DialogUtils.showDialog(this, title, getString(R.string.delete_task_message, title), "删除", "取消", new DeleteTaskListener(this));
        cancelDialog.setOnCancelListener(this);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        finish();
    }
}
