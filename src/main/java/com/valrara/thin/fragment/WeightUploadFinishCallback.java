/*
 * Handles the server's reply to a weight upload made from MainFragment. When the result code is 0,
 * it shows a success toast and closes the host activity. Any other code, a missing result object
 * or a network failure leaves the screen open without feedback.
 */
package com.valrara.thin.fragment;

import com.valrara.thin.net.callback.JsonCallback;
import com.valrara.thin.util.ToastUtil;

import java.util.Map;

import org.json.JSONObject;

class WeightUploadFinishCallback implements JsonCallback {
    final MainFragment fragment;

    WeightUploadFinishCallback(MainFragment mainFragment) {
        this.fragment = mainFragment;
    }

    @Override
    public void onResponse(JSONObject json, Map<String, String> params) {
        try {
            JSONObject result = json.optJSONObject("result");
            int code = result.optInt("code");
            if (code == 0) {
                ToastUtil.showToast(fragment.activity, "上传成功");
                fragment.getActivity().finish();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onFail(String message) {

    }
}
