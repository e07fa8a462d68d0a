/*
 * Completes a profile save. On success it writes the submitted parameters, not the response body,
 * to local storage and then closes the screen; on failure it only shows a retry hint.
 */
package com.valrara.thin.activity;

import com.valrara.thin.net.callback.JsonCallback;
import com.valrara.thin.util.ToastUtil;

import java.util.Map;

import org.json.JSONObject;

 class MyDetailSaveCallback implements JsonCallback {
    final MyDetailActivity activity;

    MyDetailSaveCallback(MyDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFail(String resultMsg) {
        ToastUtil.showMessage(activity, "您的资料保存失败了，重新保存试试吧!");
    }

    @Override
    public void onResponse(JSONObject response, Map<String, String> paramsMap) {
        //更新本地数据
        activity.saveToProvider(paramsMap);
        activity.finish();
        ToastUtil.showMessage(activity, "您的资料修改成功啦!");
    }

}
