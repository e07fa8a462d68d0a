/*
 * JSON callback for the password-reset fragment: a successful response shows a success toast, then
 * finishes the host activity.
 */
package com.valrara.thin.fragment;

import com.valrara.thin.R;
import com.valrara.thin.net.callback.JsonCallback;
import com.valrara.thin.util.ToastUtil;

import java.util.Map;

import org.json.JSONObject;

class CloseOnSuccessCallback implements JsonCallback {

    final ForgetPasswordFragment owner;

    CloseOnSuccessCallback(ForgetPasswordFragment host) {
        owner = host;
    }

    @Override
    public void onResponse(JSONObject jsonObj, Map<String, String> params) {
        ToastUtil.show(owner.activity, owner.getString(R.string.success));
        // Finishing closes the whole activity, not just this fragment.
        owner.activity.finish();
    }

    @Override
    public void onFail(String error) {

    }
}
