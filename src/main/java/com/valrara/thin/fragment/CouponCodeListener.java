/*
 * Handles the reply to the coupon-code request sent by WorldCupPlayerFragment. It reads the "data"
 * object and masks the phone number. It then builds a message from the type, term and code, shows
 * it in a WcPlayerDialog, and clears the "prefs_key_wc_player" preference. The fragment requests a
 * code only while that preference is true, so a shown dialog ends the requests.
 */
package com.valrara.thin.fragment;

import android.text.TextUtils;

import com.valrara.thin.config.PrefsHelper;
import com.valrara.thin.net.callback.JsonCallback;
import com.valrara.thin.widget.WcPlayerDialog;

import java.util.Map;

import org.json.JSONObject;

class CouponCodeListener implements JsonCallback {

    final WorldCupPlayerFragment fragment;

    CouponCodeListener(WorldCupPlayerFragment f) {
        fragment = f;
    }

    @Override
    public void onResponse(JSONObject response, Map<String, String> responseHeaders) {
        try {

            JSONObject object = response.optJSONObject("data");
            // A missing data object or an empty phone leaves the preference true, so the fragment
            // asks again on its next list response.
            if(object != null) {

                String phone = object.optString("phone");
                if(!TextUtils.isEmpty(phone)) {

                    // mask the middle digits of the phone number
                    StringBuilder builder = new StringBuilder();
                    // Keeps the first three and last four characters, so "13812345678" becomes
                    // "138****5678". A phone shorter than four characters throws here, which is
                    // caught below, and no dialog is shown.
                    builder.append(phone.substring(0,3));
                    builder.append("****");
                    builder.append(phone.substring(phone.length() - 4,phone.length()));

                    phone = builder.toString();

                    String term = object.optString("term");
                    String code = object.optString("code");
                    String name = object.optString("type");

                    WcPlayerDialog dialog = new WcPlayerDialog(fragment.activity);
                    builder = new StringBuilder();
                    builder.append("将悦颜的代金券以短信形式发送至");
                    builder.append(phone);
                    builder.append("\n恭喜您获得");
                    builder.append(name);

                    builder.append("\n有效期：");
                    builder.append(term);

                    builder.append("\n活动券码：");
                    builder.append(code);

                    builder.append("\n\n使用方式：\n有效期内到店，向店员出示短信，将券码呈店员，验证通过后，即可使用");
                    dialog.setMessage(builder.toString());
                    dialog.show();

                    // This is written only after the dialog is shown, so a failed parse leaves the
                    // request armed.
                    PrefsHelper.putBoolean(fragment.activity, "prefs_key_wc_player", false);
                }

            }

        }catch (Exception e) {
            // Any JSON or string error ends handling with just a stack trace.
            e.printStackTrace();
        }
    }

    /**
     * Failures are ignored, and the preference stays true.
     */
    @Override
    public void onFail(String code) {

    }

}
