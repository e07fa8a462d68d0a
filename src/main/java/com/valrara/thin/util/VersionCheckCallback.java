/*
 * Handles the version-check reply. A result code of "0" with a data object passes version, url,
 * description and the force_upgrade flag to the owning ConfigSync's showUpdateDialog. Every other
 * outcome, including exceptions and request failures, only shows a toast, and only when showErrors
 * is set.
 */
package com.valrara.thin.util;

import com.valrara.thin.net.JsonCallback;

import java.util.Map;

import org.json.JSONObject;

class VersionCheckCallback implements JsonCallback {

    final ConfigSync owner;
    final boolean showErrors;

    VersionCheckCallback(ConfigSync configSync, boolean showErrors) {
        owner = configSync;
        this.showErrors = showErrors;
    }

    @Override
    public void onResponse(JSONObject response, Map<String, String> headers) {
        try {
            if (response != null) {
                // A reply without a result object makes optJSONObject return null; the resulting
                // NullPointerException lands in the catch below and shows the same toast.
                if ("0".equals(response.optJSONObject("result").optString("code"))) {
                    JSONObject data = response.optJSONObject("data");
                    if(data == null) {
                        if(showErrors) {
                            ToastUtil.show(owner.activity, "已经是最新版");
                        }
                        return ;
                    }
                    String version = data.optString("version");
                    String url = data.optString("url");
                    String intro = data.optString("description");
                    // A missing force_upgrade, or any value other than 1, means the update is
                    // optional.
                    boolean forceUpdate = data.optInt("force_upgrade") == 1;
                    owner.showUpdateDialog(intro, url, forceUpdate, version);
                } else {
                    if (showErrors) {
                        ToastUtil.show(owner.activity, "已经是最新版");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (showErrors) {
                ToastUtil.show(owner.activity, "已经是最新版");
            }
        }
    }

    @Override
    public void onFail(String error) {
        if (showErrors) {
            ToastUtil.show(owner.activity, "请求失败，请重试");
        }
    }
}
