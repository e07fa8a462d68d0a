/*
 * Once the new-customer record is accepted, shows a notice, empties the draft prefs named by
 * logKey and closes the screen; a failed request changes nothing, so the draft remains.
 */
package com.valrara.thin.activity;

import com.valrara.thin.config.PrefsHelper;
import com.valrara.thin.net.callback.JsonCallback;
import com.valrara.thin.util.ToastUtil;

import java.util.Map;

import org.json.JSONObject;

class NewCustomerSaveCallback implements JsonCallback {

    final LogPreferenceActivity activity;

    NewCustomerSaveCallback(LogPreferenceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(JSONObject response, Map<String, String> paramsMap) {
        ToastUtil.showNotice(activity, "新客档案已保存");
        PrefsHelper.getLogPrefs(activity, activity.logKey).edit().clear().commit();
        activity.finish();

    }

    @Override
    public void onFail(String resultMsg) {

    }
}
