/*
 * Shows the result of a phone registration check on the owning ForgetPasswordFragment's phoneTag
 * label.
 */
package com.valrara.thin.fragment;

import android.view.View;

import com.valrara.thin.net.callback.JsonCallback;

import java.util.Map;

import org.json.JSONObject;

//手机验证
class RegisterCheckCallback implements JsonCallback {
    final ForgetPasswordFragment owner;

    RegisterCheckCallback(ForgetPasswordFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onResponse(JSONObject json, Map<String, String> args) {
        // A missing "data" object or a missing isRegister counts as not
        // registered.
        JSONObject data = json.optJSONObject("data");
        boolean isRegister = data != null && data.optBoolean("isRegister", false);
        // Nothing happens if the owner has no label.
        if (owner.phoneTag != null) {
            if (isRegister) {
                owner.phoneTag.setText("*电话号码已被注册！");
                owner.phoneTag.setVisibility(View.VISIBLE);
            } else {
                owner.phoneTag.setText("*这个电话号码还没有注册！");
                // An unregistered number gets its text set but the label hidden; INVISIBLE still
                // keeps its space in the layout.
                owner.phoneTag.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onFail(String msg) {

    }
}
