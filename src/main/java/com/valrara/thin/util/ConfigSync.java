/*
 * Asks a server for the latest release and shows a download dialog when that release is newer.
 * checkVersion sends fixed platform, version, channel and type parameters through RequestHelper
 * with a VersionCheckCallback, which parses the reply and calls showUpdateDialog back on this
 * object. getInstance builds a new instance on each call, and the activity field hosts both the
 * toasts and the dialog.
 */
package com.valrara.thin.util;

import android.app.Activity;

import com.allenliu.versionchecklib.v2.AllenVersionChecker;
import com.allenliu.versionchecklib.v2.builder.DownloadBuilder;
import com.allenliu.versionchecklib.v2.builder.UIData;
import com.valrara.thin.net.RequestHelper;

import java.util.HashMap;
import java.util.Map;

public class ConfigSync {

    public static ConfigSync getInstance(Activity activity) {
        return new ConfigSync(activity);
    }

    Activity activity;

    private ConfigSync(Activity activity) {
        this.activity = activity;
    }

    public void checkVersion(boolean showErrors) {
        Map<String, String> params = new HashMap<>();
        params.put("platform", "2");
        params.put("version", "3.0.8");
        params.put("channel", String.valueOf(1));
        params.put("type", "1");
        String url = "https://service.example/thin/api/v1/system/get_release_version.json";
        // showErrors is passed both to the callback, which shows toasts only when it is set, and
        // to RequestHelper.
        RequestHelper.requestJson(activity, url, params, new VersionCheckCallback(this, showErrors), showErrors);
    }

    final void showUpdateDialog(String intro, String url, boolean forceUpdate, String version) {
        // No dialog appears unless compareVersions ranks the server version above the built-in
        // one.
        if (!isNewer(version)) return;
        DownloadBuilder builder = AllenVersionChecker
                .getInstance()
                .downloadOnly(UIData
                        .create()
                        .setTitle("发现新版本（3.0.8 -> " + version + "）")
                        .setContent(intro)
                        .setDownloadUrl(url))
                .setForceRedownload(true);
        if(forceUpdate) {
            // A force-update listener is registered only when the server asks for a forced update;
            // its body is empty.
            builder.setForceUpdateListener(() -> {});
        }
        builder.executeMission(activity);

    }

    private boolean isNewer(String newVersion) {
        String oldVersion = "3.0.8";
        return compareVersions(newVersion, oldVersion) > 0;
    }

    /**
     * Compares dotted versions part by part as numbers, so 3.0.10 comes after 3.0.8; a missing
     * part counts as 0. Versions with a part that is not a number compare as text.
     */
    public static int compareVersions(String newVersion, String oldVersion) {
        String[] n = newVersion.split("\\.");
        String[] o = oldVersion.split("\\.");
        try {
            for (int i = 0; i < Math.max(n.length, o.length); i++) {
                int a = i < n.length ? Integer.parseInt(n[i].trim()) : 0;
                int b = i < o.length ? Integer.parseInt(o[i].trim()) : 0;
                // For example, 3.1 against 3.0.8 stops at the second part, where 1 beats 0, giving
                // a positive result; 3.0 against 3.0.0 gives 0.
                if (a != b) return Integer.compare(a, b);
            }
            return 0;
        } catch (NumberFormatException e) {
            return newVersion.compareTo(oldVersion);
        }
    }
}
