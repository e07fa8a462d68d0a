/*
 * Handles an upload response for MainFragment. A result code of 0 shows a success toast. The host
 * activity is then finished whatever the code, as long as a result object is present. onFail does
 * nothing.
 */
package com.valrara.thin.fragment;

import com.valrara.thin.net.callback.JsonCallback;
import com.valrara.thin.util.ToastUtil;

import java.util.Map;

import org.json.JSONObject;

class UploadResultCallback implements JsonCallback {

    final MainFragment owner;

    UploadResultCallback(MainFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onResponse(JSONObject response, Map<String, String> paramsMap) {
        try {
            JSONObject result = response.optJSONObject("result");
            int code = result.optInt("code");
            if (code == 0) {
                ToastUtil.show(owner.activity, "上传成功");
            }
            owner.getActivity().finish();
        } catch (Exception e) {
        }
    }

    @Override
    public void onFail(String json) {

    }
}
