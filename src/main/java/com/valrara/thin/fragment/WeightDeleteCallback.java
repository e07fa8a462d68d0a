/*
 * Reports the result of the server-side weight deletion started by WeightDeleteConfirmListener,
 * reaching the DataManagerFragment's activity through owner.owner.
 */
package com.valrara.thin.fragment;

import android.content.SharedPreferences;

import com.valrara.thin.ThinApp;
import com.valrara.thin.config.PrefsHelper;
import com.valrara.thin.net.callback.JsonCallback;
import com.valrara.thin.util.ToastUtil;

import java.util.Map;

import org.json.JSONObject;

class WeightDeleteCallback implements JsonCallback {
    final WeightDeleteConfirmListener owner;

    WeightDeleteCallback(WeightDeleteConfirmListener owner) {
        this.owner = owner;
    }

    @Override
    public void onFail(String error) {
        ToastUtil.showToast(this.owner.owner.activity, "体重数据删除失败，再试一次吧！");
    }

    @Override
    public void onResponse(JSONObject res, Map<String, String> params) {
        // On success it sets ThinApp.weightUpdated and resets the saved request time
        // prefs_topic_list_last_request_2 to 0; commit writes synchronously before the toast.
        ThinApp.weightUpdated = true;
        SharedPreferences.Editor editor = PrefsHelper.getRequestPrefs(this.owner.owner.activity).edit();
        editor.putLong("prefs_topic_list_last_request_2", 0L);
        editor.commit();
        ToastUtil.showToast(this.owner.owner.activity, "您选中的体重数据已删除成功啦！");
    }
}
