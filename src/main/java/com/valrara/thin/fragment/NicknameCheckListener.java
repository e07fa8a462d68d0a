/*
 * Handles the nickname check for RegisterFragment and does nothing if its nickname tag view is
 * null.
 */
package com.valrara.thin.fragment;

import android.view.View;

import com.valrara.thin.net.callback.JsonCallback;

import java.util.Map;

import org.json.JSONObject;

class NicknameCheckListener implements JsonCallback {
    final RegisterFragment fragment;

    NicknameCheckListener(RegisterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(JSONObject response, Map<String, String> rspHeader) {
        // A data value of 1 shows the taken notice and leaves nicknameChecked unchanged. Any other
        // value, including 0 for a missing key, hides the tag and sets nicknameChecked true.
        int state = response.optInt("data");
        if (this.fragment.nicknameTag != null) {
            if (state == 1) {
                this.fragment.nicknameTag.setText("*昵称已被注册!");
                this.fragment.nicknameTag.setVisibility(View.VISIBLE);
                return;
            }
            this.fragment.nicknameTag.setVisibility(View.INVISIBLE);
            this.fragment.nicknameChecked = true;
        }
    }

    @Override
    public void onFail(String error) {
    }
}
