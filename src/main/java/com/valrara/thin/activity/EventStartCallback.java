/*
 * Applies the event-start status response to EventStartActivity. It reads the apply window, join
 * flag, rule type and apply status from the data object and sets the scan button and time labels
 * from them. A null response or a missing data object leaves everything unchanged.
 */
package com.valrara.thin.activity;

import android.content.Intent;

import com.valrara.thin.ThinApp;
import com.valrara.thin.action.UserManager;
import com.valrara.thin.config.PrefsHelper;
import com.valrara.thin.net.callback.JsonCallback;

import java.util.Map;

import org.json.JSONObject;

class EventStartCallback implements JsonCallback {
    final EventStartActivity activity;

    EventStartCallback(EventStartActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(JSONObject response, Map<String, String> params) {
        if (response == null) {
            return;
        }

        JSONObject jsonData = response.optJSONObject("data");
        if (jsonData == null) {
            return;
        }

        long beginDate = jsonData.optLong("apply_start");
        long endDate = jsonData.optLong("apply_end");
        int joinEvent = jsonData.optInt("join_activity");
        activity.ruleType = jsonData.optInt("event_time");
        int joinStatus = jsonData.optInt("apply_status");
        // join_activity 1 stores a per-user flag under prefs_event2_state plus the user id and
        // opens EventActivity. finish() does not end this method, so the button and labels below
        // are still set.
        if (joinEvent == 1) {
            PrefsHelper.putBoolean(ThinApp.instance, "prefs_event2_state" + UserManager.getUserId(), true);
            activity.startActivity(new Intent(activity, EventActivity.class));
            activity.finish();
        }

        // apply_status 0 and 2 each disable the button with their own label, 1 enables it, and any
        // other value leaves the button as it was.
        if (joinStatus == 0) {
            activity.scanButton.setText("活动未开始");
            activity.scanButton.setEnabled(false);
        } else if (joinStatus == 2) {
            activity.scanButton.setEnabled(false);
            activity.scanButton.setText("报名超时");
        } else if (joinStatus == 1) {
            activity.scanButton.setEnabled(true);
        }

        // optLong gives 0 for a missing key, so both dates must be present and positive before the
        // window is shown. The longs go to dateFormat as epoch milliseconds. ruleType 1 keeps the
        // plain label, and any other value uses the extended one.
        if (beginDate > 0 && endDate > 0 && activity.dateFormat != null) {
            String beginString = activity.dateFormat.format(beginDate);
            String endString = activity.dateFormat.format(endDate);
            activity.timeView.setText(beginString + "~" + endString);
            activity.timeTagView.setText(activity.ruleType == 1 ? "报名时间" : "由于活动火爆，报名时间延长为:");
        }
    }

    @Override
    public void onFail(String error) {
    }
}
