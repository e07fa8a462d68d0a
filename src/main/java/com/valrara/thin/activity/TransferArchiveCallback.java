/*
 * Handles the reply to the quick-registration request: a response shows a success toast, sets the
 * activity's result to OK and closes it, while a failure does nothing.
 */
package com.valrara.thin.activity;

import android.app.Activity;

import com.valrara.thin.net.callback.JsonCallback;
import com.valrara.thin.util.ToastUtil;

import java.util.Map;

import org.json.JSONObject;

class TransferArchiveCallback implements JsonCallback {

	final QuickRegisterActivity activity;
	TransferArchiveCallback(QuickRegisterActivity activity){
		this.activity = activity;
	}

    @Override
    public void onFail(String error) {
    }

    @Override
    public void onResponse(JSONObject response, Map<String, String> dataMap) {
        ToastUtil.show(activity, "注册成功！");
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }

}
