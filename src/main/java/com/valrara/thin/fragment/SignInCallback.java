/*
 * Handles the sign-in response for MainFragment. Any non-null response records its arrival time.
 * Code "0" then either shows the server's signin_prompt lines in a SignInNoticeDialog or, when
 * data is empty, loads weight info directly. The dialog's dismissal shows the guide or loads
 * weight info.
 */
package com.valrara.thin.fragment;

import android.app.Dialog;
import android.text.TextUtils;

import com.valrara.thin.action.UserManager;
import com.valrara.thin.activity.MainActivity;
import com.valrara.thin.config.PrefsHelper;
import com.valrara.thin.net.callback.JsonCallback;
import com.valrara.thin.util.CommonUtils;
import com.valrara.thin.util.StringUtil;
import com.valrara.thin.widget.SignInNoticeDialog;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class SignInCallback implements JsonCallback {
    final MainFragment fragment;

    SignInCallback(MainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(JSONObject response, Map<String, String> rspHeader) {
        if (response != null) {
            // Stored before the code is checked, so even a failed sign-in updates this timestamp.
            PrefsHelper.putLong(this.fragment.activity, "prefs_key_show_sign_message", System.currentTimeMillis());
            JSONObject result = response.optJSONObject("result");
            // A missing result object gives an empty code, which takes the retry branch.
            String code = result != null ? result.optString("code") : "";
            try {
                // Code "0" leads to the prompt dialog or the weight info. Any other code, a JSON
                // parse error or a null response calls connectWithRetry with 0 when shouldShowPopup
                // allows.
                if (TextUtils.equals(code, "0")) {
                    PrefsHelper.putBoolean(this.fragment.activity, "prefs_key_show_system_message", false);
                    String data = response.optString("data");
                    if (!TextUtils.isEmpty(data)) {
                        JSONObject jsData = new JSONObject(data);
                        String prompt = jsData.optString("signin_prompt");
                        // A prompt that is blank after trimming shows no dialog and loads no
                        // weight info.
                        if (!StringUtil.isEmpty(prompt.trim())) {
                            // Each newline-separated part of the prompt is passed as a separate
                            // line.
                            Dialog dialog = new SignInNoticeDialog(this.fragment.activity, prompt.split("\n"));
                            dialog.show();
                            this.fragment.systemMessageShown = true;
                            dialog.setOnDismissListener(dialogInterface -> {
                                // After dismissal, nothing happens without a token. If the guide
                                // pref is still true, its default, the guide is shown. Otherwise
                                // weight info loads for a logged-in user.
                                if (!StringUtil.isEmpty(UserManager.getToken())) {
                                    if (PrefsHelper.getBoolean(this.fragment.activity, "prefs_key_show_guide_2792", true)) {
                                        ((MainActivity) this.fragment.getActivity()).showGuide();
                                    } else if (CommonUtils.isLoggedIn()) {
                                        this.fragment.loadWeightInfo();
                                    }
                                }
                            });
                        }
                    } else if (!StringUtil.isEmpty(UserManager.getToken())) {
                        this.fragment.loadWeightInfo();
                    }
                } else if (CommonUtils.isLoggedIn()) {
                    this.fragment.connectWithRetry(0);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                if (CommonUtils.isLoggedIn()) {
                    this.fragment.connectWithRetry(0);
                }
            }
        } else if (CommonUtils.isLoggedIn()) {
            this.fragment.connectWithRetry(0);
        }
    }

    @Override
    public void onFail(String error) {
    }
}
