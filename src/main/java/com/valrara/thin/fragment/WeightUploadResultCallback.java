/*
 * Handles the server's reply to a weight upload made from MainFragment. When the result code is 0,
 * it shows a toast, sets result 10086, closes the host and opens EventActivity. For any other code
 * it still closes the host, unless the reply has no result object.
 */
package com.valrara.thin.fragment;

import android.content.Intent;

import com.valrara.thin.activity.EventActivity;
import com.valrara.thin.net.callback.JsonCallback;
import com.valrara.thin.util.ToastUtil;

import java.util.Map;

import org.json.JSONObject;

class WeightUploadResultCallback implements JsonCallback {
    final MainFragment fragment;

    WeightUploadResultCallback(MainFragment mainFragment) {
        this.fragment = mainFragment;
    }

    @Override
    public void onResponse(JSONObject json, Map<String, String> params) {
        try {
            JSONObject result = json.optJSONObject("result");
            int code = result.optInt("code");
            if (code == 0) {
                ToastUtil.showToast(fragment.activity, "上传成功");
                // The result is set before finish() so the calling activity receives it.
                fragment.getActivity().setResult(10086);
                fragment.getActivity().finish();
                // This still works after finish(), because the activity object stays usable as a
                // launch context until it is destroyed.
                fragment.activity.startActivity(new Intent(fragment.activity, EventActivity.class));
            }
            // Runs for every code that gets this far, so the screen closes on a non-zero code as
            // well.
            fragment.getActivity().finish();
        } catch (Exception e) {
        }
    }

    @Override
    public void onFail(String message) {

    }
}
