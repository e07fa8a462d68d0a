/*
 * Syncs the point mission list from a server response into the content provider and saves the
 * server's timestamp for that list. Only a response whose result code is 0 is applied. Each task
 * object becomes one row of id, max_times, name, points and type, and all rows are written in a
 * single bulk insert.
 */
package com.valrara.thin.action;

import android.content.ContentResolver;
import android.content.ContentValues;

import com.valrara.thin.ThinApp;
import com.valrara.thin.config.PrefsHelper;
import com.valrara.thin.net.callback.JsonCallback;
import com.valrara.thin.provider.ThinContract;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

final class MissionSyncCallback implements JsonCallback {

    @Override
    public void onFail(String error) {

    }

    @Override
    public void onResponse(JSONObject response, Map<String, String> header) {
        JSONObject resultData = response.optJSONObject("result");
        // A missing code defaults to -1, which counts as failure, so nothing is stored.
        if (resultData.optInt("code", -1) == 0) {
            JSONObject json = response.optJSONObject("data");
            if (json != null) {
                // The timestamp is stored before any rows are inserted, even when the tasks array
                // is empty.
                String timestamp = json.optString("timestamp");
                PrefsHelper.putString(ThinApp.instance, "prefs_mission_timestamp", timestamp);

                JSONArray missions = json.optJSONArray("tasks");
                // A missing tasks array gives length 0, so the loop is skipped and an empty array
                // is passed to bulkInsert.
                int length = missions != null ? missions.length() : 0;
                ContentResolver resolver = ThinApp.instance.getContentResolver();
                ContentValues[] valuess = new ContentValues[length];
                for (int i = 0; i < length; i++) {
                    JSONObject mission = missions.optJSONObject(i);
                    ContentValues values = new ContentValues();
                    try {
                        values.put("id", mission.optString("id"));
                        values.put("max_times", mission.optString("max_times"));
                        values.put("name", mission.optString("name"));
                        values.put("points", mission.optString("points"));
                        values.put("type", mission.optString("type"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Every slot is filled, even if a put throws, so bulkInsert receives an empty
                    // or partial row rather than a null entry.
                    valuess[i] = values;
                }
                if (resolver != null) {
                    resolver.bulkInsert(ThinContract.PointMission.contentUri, valuess);
                }
            }
        }


    }
}
