/*
 * Answers connectivity questions from HttpUtils' active NetworkInfo; isWifiConnected gives the
 * same answer as isWifi.
 */
package com.valrara.thin.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
public final class NetworkUtils {

    public static boolean isNetworkAvailable(Context context) {
        return HttpUtils.isNetworkConnected(HttpUtils.getActiveNetworkInfo(context));
    }

    public static boolean isWifi(Context context) {
        NetworkInfo info = HttpUtils.getActiveNetworkInfo(context);
        // isNetworkConnected runs first, so a null info (no active network) returns false before
        // getType is reached.
        return HttpUtils.isNetworkConnected(info) && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isWifiConnected(Context context) {
        return isWifi(context);
    }

    private NetworkUtils() {
    }
}
