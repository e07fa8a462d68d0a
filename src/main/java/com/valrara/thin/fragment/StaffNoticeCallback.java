/*
 * Handles the reply to MainFragment's notice request. When result.code is "0" it turns off the
 * "prefs_key_show_system_message" preference. If data then holds non-blank content, that content
 * is shown in a StaffNoticeDialog with one entry per line, and checkSignin runs when the dialog is
 * dismissed; otherwise checkSignin runs at once. Any other code, a null reply or a JSON parse
 * error calls connectWithRetry(0), but only while the user is logged in.
 */
package com.valrara.thin.fragment;

import android.text.TextUtils;

import com.valrara.thin.config.PrefsHelper;
import com.valrara.thin.net.callback.JsonCallback;
import com.valrara.thin.util.CommonUtils;
import com.valrara.thin.util.StringUtil;
import com.valrara.thin.widget.StaffNoticeDialog;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class StaffNoticeCallback implements JsonCallback {
    final MainFragment fragment;

    StaffNoticeCallback(MainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(JSONObject json, Map<String, String> map) {
        if (json != null) {
            JSONObject result = json.optJSONObject("result");
            // A missing result object gives an empty code, which takes the non-zero branch.
            String resultCode = result != null ? result.optString("code") : "";
            try {
                if (TextUtils.equals(resultCode, "0")) {
                    PrefsHelper.putBoolean(fragment.activity, "prefs_key_show_system_message", false);

                    // data is read as a string and parsed again, so both a nested object and its
                    // string form are accepted.
                    String data = json.optString("data");
                    if (!TextUtils.isEmpty(data)) {
                        JSONObject info = new JSONObject(data);
                        String noticeContent = info.optString("content");

                        if (!StringUtil.isEmpty((CharSequence) noticeContent.trim())) {
                            // Each line becomes one dialog entry, e.g. "a\nb" gives two entries.
                            String[] noticeContentArry = noticeContent.split("\n");
                            StaffNoticeDialog dialog = new StaffNoticeDialog(fragment.activity, noticeContentArry);
                            dialog.show();
                            fragment.systemMessageShown = true;

                            // checkSignin waits until the notice is dismissed instead of running
                            // while the dialog is open.
                            dialog.setOnDismissListener(dialog1 -> fragment.checkSignin());
                            return;
                        }
                        fragment.checkSignin();
                    } else {
                        fragment.checkSignin();
                        return;
                    }
                } else {
                    if (CommonUtils.isLoggedIn()) {
                        fragment.connectWithRetry(0);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                if (CommonUtils.isLoggedIn()) {
                    fragment.connectWithRetry(0);
                }
            }
        } else {
            if (CommonUtils.isLoggedIn()) {
                fragment.connectWithRetry(0);
            }
        }
    }

    /**
     * Failed requests are ignored, with no retry and no sign-in check.
     */
    @Override
    public void onFail(String msg) {
    }
}
