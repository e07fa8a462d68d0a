/*
 * After the server accepts a period record, this saves the record locally through the content
 * provider and then redraws the calendar. The response body itself is not read.
 */
package com.valrara.thin.activity;

import android.content.ContentValues;

import com.valrara.thin.action.UserManager;
import com.valrara.thin.net.callback.JsonCallback;
import com.valrara.thin.provider.ThinContract;

import java.util.Map;

import org.json.JSONObject;

class PeriodRecordCallback implements JsonCallback {
		
		final PeriodActivity activity;
		final long startTime;
		
		PeriodRecordCallback(PeriodActivity activity, long startTime) {
			this.activity = activity;
			this.startTime = startTime;
		}

		@Override
		public void onResponse(JSONObject request, Map<String, String> data) {
			ContentValues values = new ContentValues();
			values.put("userId", UserManager.getUserId());
			// start_time is stored as text. duration and period_date are read from the activity's
			// durationDays and periodLength when the response arrives, not when the request was
			// made.
			values.put("start_time", Long.toString(startTime));
			values.put("duration", activity.durationDays);
			values.put("period_date", activity.periodLength);
			values.put("update_on_insert_failure", true);
			values.put("update_on_insert_failure_key", "start_time");
			activity.getContentResolver().insert(ThinContract.Period.contentUri, values);
			activity.refreshCalendar();
		}

		@Override
		public void onFail(String status) {		
		}
	}
