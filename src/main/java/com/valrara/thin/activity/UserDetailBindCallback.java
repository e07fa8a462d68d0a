/*
 * After a bind request succeeds, shows a wait notice, disables confirmButton under a pending label
 * and sets bindStatus to "0"; a failure changes nothing.
 */
package com.valrara.thin.activity;

import com.valrara.thin.net.callback.JsonCallback;
import com.valrara.thin.util.ToastUtil;

import java.util.Map;

import org.json.JSONObject;

class UserDetailBindCallback implements JsonCallback {
    final UserDetailActivity activity;

    UserDetailBindCallback(UserDetailActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onResponse(JSONObject response, Map<String, String> paramsMap) {
        ToastUtil.showMessage(activity, "已发送绑定申请，请耐心等待顾问确认哦！");
        if (activity.confirmButton != null) {
            activity.confirmButton.setText("正在申请");
            activity.confirmButton.setEnabled(false);
        }
        // "0" marks the pending bind; the unbind callback sets "1".
        activity.bindStatus = "0";
    }

    @Override
    public void onFail(String resultMsg) {

    }
}
