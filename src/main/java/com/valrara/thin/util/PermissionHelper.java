/*
 * Requests runtime permissions through RxPermissions and offers a dialog that sends the user to
 * the app's system settings page. PermissionRequestBuilder collects the activity, the permission
 * names and the callback. build() constructs the helper and starts the request at once, so every
 * setter must be called before it. The outcome reaches the callback as a single boolean.
 */
package com.valrara.thin.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.afollestad.materialdialogs.MaterialDialog;

public class PermissionHelper {

    private Activity activity;
    private String[] permissions;
    private PermissionRequestCallback callback;

    private PermissionHelper(PermissionRequestBuilder builder) {
        this.activity = builder.activity;
        this.permissions = builder.permissions;
        this.callback = builder.callback;
    }

    /**
     * 显示权限说明对话框，点击“设置”跳转到应用详情设置页。
     * @param activity
     * @param call
     */
    public static void showSettingsDialog(Activity activity, MaterialDialog.SingleButtonCallback call) {

        final MaterialDialog.Builder builder = new MaterialDialog.Builder(activity);
        builder.title("帮助");
        builder.content("执行的操作需要打开相关权限，点击“设置”—>“权限管理”—>打开相关权限即可。");
        builder.positiveText("设置");
        builder.negativeText("取消");
        builder.canceledOnTouchOutside(false);
        // The dialog cannot be dismissed by tapping outside it or pressing back, so the user must
        // pick a button.
        builder.cancelable(false);

        // The positive button opens the system application details screen through a "package:"
        // URI. The caller's callback is wired only to the negative button.
        builder.onPositive((dialog, which) -> {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.parse("package:" + activity.getPackageName());
            intent.setData(uri);
            activity.startActivity(intent);
        });

        builder.onNegative(call);

        builder.show();

    }

    private void requestPermissions() {
        // RxPermissions emits true only when every requested permission is granted, and that value
        // is passed straight to the callback.
        new com.tbruyelle.rxpermissions.RxPermissions(activity)
                .request(permissions)
                .subscribe((rx.functions.Action1<Boolean>) granted -> {
                    if(granted) {
                        callback.onResult(true);
                    } else {
                        callback.onResult(false);
                    }
                });
    }

    public interface PermissionRequestCallback {
        void onResult(boolean granted);
    }

    public static class PermissionRequestBuilder {

        private Activity activity;
        private String[] permissions;
        private PermissionRequestCallback callback;

        public PermissionRequestBuilder setActivity(Activity a) {
            this.activity = a;
            return this;
        }

        public PermissionRequestBuilder setPermissions(String... permissions) {
            this.permissions = permissions;
            return this;
        }

        public PermissionRequestBuilder setCallback(PermissionRequestCallback callback) {
            this.callback = callback;
            return this;
        }

        public PermissionHelper build() {
            PermissionHelper helper = new PermissionHelper(this);
            helper.requestPermissions();
            return helper;
        }

    }

}
