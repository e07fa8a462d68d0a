package com.valrara.thin.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.afollestad.materialdialogs.MaterialDialog;

/**
 * Created only through PermissionRequestBuilder; build() sends the request at once.
 */
public class PermissionHelper {

    private Activity activity;
    private String[] permissions;
    private PermissionCallback callback;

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
    public static void showSettingsDialog(Activity activity, MaterialDialog.h call) {

        final MaterialDialog.a_2 builder = new MaterialDialog.a_2(activity);
        builder.e("帮助");
        builder.a("执行的操作需要打开相关权限，点击“设置”—>“权限管理”—>打开相关权限即可。");
        builder.d("设置");
        builder.b("取消");
        builder.b(false);
        builder.a(false);

        // Opens this app's details page in system settings through a "package:" URI.
        builder.c((dialog, which) -> {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.parse("package:" + activity.getPackageName());
            intent.setData(uri);
            activity.startActivity(intent);
        });

        builder.a(call);

        builder.c();

    }

    /**
     * The callback gets exactly the granted value it receives, true or false.
     */
    private void requestPermissions() {
        new com.tbruyelle.rxpermissions.e(activity)
                .b(permissions)
                .a((rx.a.b_2<Boolean>) granted -> {
                    if(granted) {
                        callback.onResult(true);
                    } else {
                        callback.onResult(false);
                    }
                });
    }

    public interface PermissionCallback {
        void onResult(boolean granted);
    }

    public static class PermissionRequestBuilder {

        private Activity activity;
        private String[] permissions;
        private PermissionCallback callback;

        public PermissionRequestBuilder setActivity(Activity a) {
            this.activity = a;
            return this;
        }

        public PermissionRequestBuilder setPermissions(String... permissions) {
            this.permissions = permissions;
            return this;
        }

        public PermissionRequestBuilder setCallback(PermissionCallback callback) {
            this.callback = callback;
            return this;
        }

        /**
         * Activity, permissions and callback must all be set before this, since the request is
         * sent here and its result goes to the callback.
         */
        public PermissionHelper build() {
            PermissionHelper helper = new PermissionHelper(this);
            helper.requestPermissions();
            return helper;
        }

    }

}
