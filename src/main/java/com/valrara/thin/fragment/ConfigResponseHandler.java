/*
 * Handles the splash-image config response. When the server's update time differs from the one the
 * owning fragment holds, it saves the new image URL, update time and expiry time to preferences
 * and then starts downloading that image. Failed requests are ignored.
 */
package com.valrara.thin.fragment;

import com.valrara.thin.ThinApp;
import com.valrara.thin.config.PrefsHelper;
import com.valrara.thin.net.callback.JsonCallback;

import java.util.Map;

import org.json.JSONObject;

/**
 * 启动图配置返回的消息处理类
 */
class ConfigResponseHandler implements JsonCallback {
    final SplashFragment owner;

    ConfigResponseHandler(SplashFragment owner) {
        this.owner = owner;

    }

    @Override
    public void onFail(String errorMsg) {
    }

    @Override
    public void onResponse(JSONObject json, Map<String, String> headers) {
        try {
            JSONObject data = json.optJSONObject("data");
            if(data != null) {
                long serverUpdateTime = data.optLong("updated_at");
                // A missing updated_at reads as 0, so an absent value only triggers a refresh when
                // the stored time is not 0.
                if(owner.imageUpdateTime != serverUpdateTime) {
                    String url = data.optString("value");
                    long expiredTime = data.optLong("expired_at");

                    // The new settings are saved before the download starts, even if that download
                    // later fails.
                    PrefsHelper.saveSplashImage(ThinApp.instance, serverUpdateTime, expiredTime, url);
                    new SplashFragment.DownloadSplashTask(url).execute();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
