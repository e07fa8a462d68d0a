/*
 * Handles the event info response for MainActivity. It stores the event's publication time and
 * event time under preference keys suffixed with the current user id, and marks the user as joined
 * when join_activity is 1. It then asks the activity to show the prize dialog when both apply
 * times are set and the prize_new_dialog preference allows it. Request failures and exceptions
 * while parsing are ignored.
 */
package com.valrara.thin.activity;

import com.valrara.thin.ThinApp;
import com.valrara.thin.action.UserManager;
import com.valrara.thin.config.PrefsHelper;
import com.valrara.thin.net.callback.JsonCallback;

import java.util.Map;

import org.json.JSONObject;

class EventInfoCallback implements JsonCallback {

	final MainActivity activity;
	EventInfoCallback(MainActivity activity){
		this.activity = activity;
	}

    @Override
    public void onFail(String error) {
    }

    @Override
    public void onResponse(JSONObject response, Map<String, String> dataMap) {
    	try {
            JSONObject data = response.optJSONObject("data");
            // Without a data object nothing is stored.
            if (data == null) {
                return;
            }
            // optInt and optLong give 0 for missing fields, so absent times are stored as 0.
            int joinActivity = data.optInt("join_activity");
            long apply_start = data.optLong("apply_start");
            long apply_end = data.optLong("apply_end");
            long publication_time = data.optLong("publication_time");
            int event_time = data.optInt("event_time");

            PrefsHelper.putLong(ThinApp.instance, "prefs_publication_time" + UserManager.getUserId(), publication_time);
            PrefsHelper.putInt(ThinApp.instance, "prefs_event_time" + UserManager.getUserId(), event_time);

            // The joined flag is only ever set here and never cleared, so a later response with 0
            // leaves it true.
            if(joinActivity == 1){
                PrefsHelper.putBoolean(ThinApp.instance, "prefs_event2_state" + UserManager.getUserId(), true);
            }

            // Defaults to true, so the prize dialog can show until something stores false under
            // this key.
            boolean show = PrefsHelper.getBoolean(activity,"prize_new_dialog",true);
            if(apply_start == 0 || apply_end == 0 || !show){
                return;
            }
            activity.showPrizeDialog(apply_start,apply_end);

    	} catch (Exception e) {
    		e.printStackTrace();
       	}

    }

}
