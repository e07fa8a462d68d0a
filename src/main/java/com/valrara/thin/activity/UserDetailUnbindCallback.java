/*
 * After an unbind succeeds, notifies the user, resets the last-request times of both topic lists,
 * re-enables confirmButton for a new bind request and sets bindStatus to "1".
 */
package com.valrara.thin.activity;

import com.valrara.thin.config.PrefsHelper;
import com.valrara.thin.net.callback.JsonCallback;
import com.valrara.thin.util.ToastUtil;

import java.util.Map;

import org.json.JSONObject;

 class UserDetailUnbindCallback implements JsonCallback {

    final UserDetailActivity activity;

    UserDetailUnbindCallback(UserDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(JSONObject response, Map<String, String> paramsMap) {
        ToastUtil.showMessage(activity, "顾问解除绑定成功 ！");
        // 清零话题列表(1+2)的上次请求时间，以便重新加载
        PrefsHelper.putRequestTime(activity, "prefs_topic_list_last_request_2", 0L);
        PrefsHelper.putRequestTime(activity, "prefs_topic_list_last_request_1", 0L);
        if(activity.confirmButton != null) {
            activity.confirmButton.setText("申请绑定");
            activity.confirmButton.setEnabled(true);
        }
        activity.bindStatus = "1";
        // releasePending is cleared on both success and failure, so it is false again once any
        // reply arrives.
        activity.releasePending = false;
    }

    @Override
    public void onFail(String resultMsg) {
        activity.releasePending = false;
    }

}
