/*
 * Handles the weight info reply for MainFragment. When data.img is non-empty it shows a
 * WeightInfoDialog for that image, sets weightInfoLoaded, and calls connectWithRetry(0) once the
 * dialog is dismissed. No data, an empty img, an exception or a failed request each call
 * connectWithRetry(0) right away.
 */
package com.valrara.thin.fragment;

import android.app.Dialog;
import android.text.TextUtils;

import com.valrara.thin.net.callback.JsonCallback;
import com.valrara.thin.widget.WeightInfoDialog;

import java.util.Map;

import org.json.JSONObject;

class WeightInfoCallback implements JsonCallback {
    final MainFragment fragment;

    WeightInfoCallback(MainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(JSONObject json, Map<String, String> map) {
        try {
            // A null json throws here and lands in the catch, which also calls
            // connectWithRetry(0).
            JSONObject data = json.optJSONObject("data");
            if (data != null) {
                String imgUrl = data.optString("img");

                if (!TextUtils.isEmpty(imgUrl)) {
                    // The dialog's own callback is given an empty listener, so all follow-up runs
                    // from the dismiss listener.
                    Dialog dialog1 = new WeightInfoDialog(fragment.activity, imgUrl, dialog -> {
                    });
                    dialog1.show();

                    fragment.weightInfoLoaded = true;
                    dialog1.setOnDismissListener(dialog -> fragment.connectWithRetry(0));
                } else {
                    fragment.connectWithRetry(0);
                }
            } else {
                fragment.connectWithRetry(0);
            }
        } catch (Exception e) {
            fragment.connectWithRetry(0);
        }
    }

    @Override
    public void onFail(String msg) {
        fragment.connectWithRetry(0);
    }
}
