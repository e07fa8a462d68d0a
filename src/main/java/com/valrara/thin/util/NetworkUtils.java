package com.valrara.thin.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
public final class NetworkUtils {

    public static boolean isNetworkAvailable(Context context) {
        return HttpUtils2.isNetworkConnected(HttpUtils2.getActiveNetworkInfo2(context));
    }

    public static boolean isWifi(Context context) {
        NetworkInfo info = HttpUtils2.getActiveNetworkInfo2(context);
        return HttpUtils2.isNetworkConnected(info) && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isWifiConnected(Context context) {
        return isWifi(context);
    }

    private NetworkUtils() {
    }
}
