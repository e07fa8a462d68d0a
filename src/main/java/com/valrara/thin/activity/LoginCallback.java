/*
 * On a successful login-info response for MainActivity, it stores the current time under a
 * per-user preference key and deletes the collected event data. Failures are ignored.
 */
package com.valrara.thin.activity;

import com.valrara.thin.action.UserManager;
import com.valrara.thin.config.PrefsHelper;
import com.valrara.thin.net.callback.JsonCallback;
import com.valrara.thin.provider.ThinContract;

import java.util.Map;

import org.json.JSONObject;

class LoginCallback implements JsonCallback {

    final MainActivity activity;

    LoginCallback(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * The delete passes a null selection and null arguments, so every row under the event
     * collection URI is removed.
     */
    @Override
    public void onResponse(final JSONObject result, final Map<String, String> responseHeaders) {
        //更新最后一次登陆信息的时间
        PrefsHelper.putString(activity, "prefs_last_login_info_time" +
                UserManager.getUserId(), String.valueOf(System.currentTimeMillis()));

        //清除事件收集数据
        activity.getContentResolver().delete(
                ThinContract.EventDataCollection.contentUri,
                null,
                null);
    }

    @Override
    public void onFail(final String code) {

    }
}
