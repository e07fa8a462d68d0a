/*
 * Applies the sign-in status reply. It stores the streak count, enables or disables the button
 * depending on whether the last sign-in was today, and shows the streak only while it is unbroken.
 */
package com.valrara.thin.activity;

import com.valrara.thin.net.callback.JsonCallback;
import com.valrara.thin.util.CommonUtils;

import java.util.Map;

import org.json.JSONObject;

class SignInStatusHandler implements JsonCallback {
    final SignInActivity activity;

    SignInStatusHandler(final SignInActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(final JSONObject response, final Map<String, String> requestParams) {
        final JSONObject dataObject = response.optJSONObject("data");
        if (dataObject != null) {
            this.activity.signedCount = dataObject.optInt("times", 0);
            // Today means already signed, so the button is disabled. Yesterday means the streak is
            // still alive but signing is allowed.
            final boolean isValidTask = CommonUtils.isTodayTimestamp(dataObject.optLong("last_doing", 0L));
            final boolean isEffective = CommonUtils.isYesterdayTimestamp(dataObject.optLong("last_doing", 0L));
            this.activity.signInButton.setEnabled(!isValidTask);
            if (isValidTask) {
                this.activity.signInButton.setText("\u5df2\u7b7e\u5230");
            }
            else {
                this.activity.signInButton.setText("\u7b7e\u5230");
            }
            // With times=3 and a last sign-in yesterday, 3 is shown and the button stays enabled.
            // With the last sign-in two days ago, 0 is shown even though signedCount stays 3.
            if (!isEffective && !isValidTask) {
                this.activity.daysText.setText(String.valueOf(0));
                this.activity.renderWeek(0);
            }
            else {
                this.activity.daysText.setText(String.valueOf(this.activity.signedCount));
                this.activity.renderWeek(this.activity.signedCount);
            }
        }
        else {
            // Without data, the screen shows a zero streak and allows signing in.
            this.activity.daysText.setText("0");
            this.activity.signInButton.setEnabled(true);
            this.activity.renderWeek(0);
        }
    }

    @Override
    public void onFail(final String errorMsg) {
    }
}
