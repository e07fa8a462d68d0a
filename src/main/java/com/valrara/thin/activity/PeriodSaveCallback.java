/*
 * Stores the period record the server returns. The reply's data object is mapped onto a
 * ContentValues row, inserted through the content resolver, and then the activity's calendar is
 * refreshed. A reply without a data object, or a failed request, changes nothing.
 */
package com.valrara.thin.activity;

import android.content.ContentValues;

import com.valrara.thin.net.callback.JsonCallback;
import com.valrara.thin.provider.ThinContract;

import java.util.Map;

import org.json.JSONObject;

class PeriodSaveCallback implements JsonCallback {
    final PeriodActivity activity;

    PeriodSaveCallback(PeriodActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(JSONObject result, Map<String, String> header) {
        JSONObject data = result.optJSONObject("data");

        if (data != null) {
            ContentValues values = new ContentValues();
            // optString returns an empty string for a missing field, so a partial reply still
            // inserts a row, with empty columns.
            values.put("userId", data.optString("user_id"));
            values.put("period_date", data.optString("cycle_date"));
            values.put("duration", data.optString("continue_date"));
            values.put("start_time", data.optString("start_date"));
            values.put("remind_date", data.optString("remind_date"));
            // update_on_insert_failure and its key column, start_time, are passed to the provider
            // together with the data columns.
            values.put("update_on_insert_failure", Boolean.valueOf(true));
            values.put("update_on_insert_failure_key", "start_time");

            try {
                this.activity.getContentResolver().insert(ThinContract.Period.contentUri, values);
                this.activity.refreshCalendar();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void onFail(String errorMessage) {
    }
}
