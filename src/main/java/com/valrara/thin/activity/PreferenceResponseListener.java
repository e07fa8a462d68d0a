/*
 * Handles the reply for LogPreferenceActivity by reading the finishing value inside the "data"
 * object and choosing one of two paths on the activity. A null response or a missing data object
 * leaves the activity unchanged.
 */
package com.valrara.thin.activity;

import android.view.View;

import com.valrara.thin.net.callback.JsonCallback;

import java.util.Map;

import org.json.JSONObject;

class PreferenceResponseListener implements JsonCallback {
    final LogPreferenceActivity activity;

    PreferenceResponseListener(LogPreferenceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(JSONObject response, Map<String, String> headers) {
        if (response == null) {
            return;
        }
        JSONObject data = response.optJSONObject("data");
        if (data == null) {
            return;
        }
        // Only 1 takes the upload path, with submitMode 1 and the tip hidden. Any other value,
        // including a missing key (which optInt reads as 0), sets submitMode 0, shows the
        // complete-profile dialog and shows the tip.
        if (data.optInt("finishing") == 1) {
            activity.submitMode = 1;
            activity.submitWithUploads();
            activity.logTipText.setVisibility(View.GONE);
        } else {
            activity.submitMode = 0;
            activity.showCompleteProfileDialog();
            activity.logTipText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onFail(String errorMsg) {
    }
}
