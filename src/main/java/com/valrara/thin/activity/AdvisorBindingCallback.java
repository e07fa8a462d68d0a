/*
 * Handles the JSON reply about a user's advisor binding for a UserDetailActivity, writing straight
 * into its fields. It stores the reply's status code in bindStatus and sets confirmButton's label
 * and enabled state from that code. It then copies the nested advisor object into a Staff row
 * through the content provider. When the insert returns a Uri, it makes the activity reload that
 * row from local storage.
 */
package com.valrara.thin.activity;

import android.app.Application;
import android.content.ContentValues;
import android.net.Uri;

import com.valrara.thin.ThinApp;
import com.valrara.thin.net.callback.JsonCallback;
import com.valrara.thin.provider.ThinContract;
import com.valrara.thin.util.CommonUtils;

import java.util.Map;

import org.json.JSONObject;

class AdvisorBindingCallback implements JsonCallback {

    /**
     * Strong reference to the activity; this callback writes its bindStatus and confirmButton
     * directly and calls back into it to load images and local data.
     */
    final UserDetailActivity activity;

    AdvisorBindingCallback(final UserDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(JSONObject json, Map<String, String> responseHeaders) {
        final JSONObject data = json.optJSONObject("data");
        if (null == data) {
            return;
        }

        // Stored even when the button is not bound yet, so the activity keeps the latest code
        // either way.
        activity.bindStatus = data.optString("code");
        if (null != activity.confirmButton) {
            // Codes 0, 1 and 2 each map to one label and enabled state; any other value leaves the
            // button's text and state as they were.
            switch (CommonUtils.toInt(activity.bindStatus)) {
                case 0:
                    activity.confirmButton.setText("正在申请");
                    activity.confirmButton.setEnabled(false);
                    break;
                case 1:
                    activity.confirmButton.setText("申请绑定");
                    activity.confirmButton.setEnabled(true);
                    break;
                case 2:
                    activity.confirmButton.setText("解除绑定");
                    activity.confirmButton.setEnabled(true);
                    break;
            }
        }

        final JSONObject advisor = data.optJSONObject("advisor");
        // Without an advisor object the button is still updated, but nothing is written locally
        // and no reload happens.
        if (null == advisor) {
            return;
        }

        ContentValues values = new ContentValues();
        values.put("staff_id", advisor.optString("id"));
        values.put("sex", advisor.optString("sex"));
        values.put("name", advisor.optString("name"));

        // optLong yields 0 when the field is absent or not a number, and that 0 is stored as is.
        long workStart = advisor.optLong("work_start");
        values.put("work_start", workStart);
        if (workStart != 0) {
            try {
                Long.valueOf((System.currentTimeMillis() - workStart) / (1000 * 60 * 60 * 24 * 365));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        values.put("description", advisor.optString("description"));
        values.put("head_icon", advisor.optString("head_image"));
        activity.loadHeaderImage(advisor.optString("head_image"));

        final JSONObject store = advisor.optJSONObject("store");
        // A missing store object leaves the store_name and store columns out of the row entirely.
        if (null != store) {
            values.put("store_name", store.optString("name"));
            values.put("store", store.optString("id"));
        }

        // These two entries are handed to insert in the same ContentValues as the column data,
        // with staff_id named as the key.
        values.put("update_on_insert_failure", true);
        values.put("update_on_insert_failure_key", "staff_id");

        // insert or update
        Application application = ThinApp.instance;
        if (null != application) {
            Uri contentUri = application.getContentResolver().insert(ThinContract.Staff.contentUri, values);
            // A null Uri means nothing was stored, so the local reload is skipped.
            if (null != contentUri) {
                activity.loadLocalStaffInfo();
            }
        }
    }

    /**
     * Failures are ignored: the button and any stored advisor stay as they were.
     */
    @Override
    public void onFail(String message) {

    }
}
