/*
 * After the server accepts a password change, saves the trimmed new password to preferences, shows
 * a success toast and closes the host activity; a failed request does nothing.
 */
package com.valrara.thin.fragment;

import com.valrara.thin.R;
import com.valrara.thin.config.PrefsHelper;
import com.valrara.thin.net.callback.JsonCallback;
import com.valrara.thin.util.ToastUtil;

import java.util.Map;

import org.json.JSONObject;

class PasswordSaveCallback implements JsonCallback {
    private final ResetPasswordFragment owner;

    PasswordSaveCallback(ResetPasswordFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onResponse(JSONObject response, Map<String, String> params) {
        // The field is read when the response arrives, so the saved value is whatever the view
        // holds at that moment.
        String pwd = owner.newPwdView.getText().trim();
        PrefsHelper.putString(owner.activity, "prefs_password", pwd);
        ToastUtil.show(owner.activity, owner.getString(R.string.success));
        owner.activity.finish();
    }

    @Override
    public void onFail(String errorCode) {
    }
}
