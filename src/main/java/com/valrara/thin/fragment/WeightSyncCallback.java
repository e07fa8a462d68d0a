/*
 * Saves weight records from a server response into the local Weight table, then has MainFragment
 * reload the latest weight. Each element of data.rows becomes one row marked uploaded "1", with
 * server field names mapped to local columns, and all rows go in through one bulkInsert after the
 * loop. An exception, such as a missing data or rows field or an element that is not an object, is
 * caught before the insert, so none of that response is stored.
 */
package com.valrara.thin.fragment;

import android.content.ContentValues;

import com.valrara.thin.net.callback.JsonCallback;
import com.valrara.thin.provider.ThinContract;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

class WeightSyncCallback implements JsonCallback{
    final MainFragment fragment;

    WeightSyncCallback(MainFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onResponse(JSONObject response, Map<String, String> params) {
        try {
            JSONObject redata = response.optJSONObject("data");
            JSONArray rows = redata.optJSONArray("rows");
            int n = rows.length();
            ContentValues[] values = new ContentValues[n];
            for (int i = 0; i < n; i++) {
                JSONObject j = rows.getJSONObject(i);
                ContentValues value = new ContentValues();
                value.put("weight_id", j.optString("id"));
                value.put("weight_user_id", j.optString("user_id"));
                value.put("weight", j.optString("weight"));
                // create_time is filled from the record's client_id field.
                value.put("create_time", j.optString("client_id"));
                value.put("uploaded", "1");
                // Body fields are renamed on the way in: muscle_rate to muscle, moisture to water,
                // bone_mass to bone, basal_metabolism to bmr and body_fat_rate to fat, while
                // body_age, bmi, protein and visceral_fat keep their names.
                String muscle_rate = j.optString("muscle_rate");
                if (muscle_rate != null) {
                    value.put("muscle", muscle_rate);
                }
                String body_age = j.optString("body_age");
                if (body_age != null) {
                    value.put("body_age", body_age);
                }
                String bmi = j.optString("bmi");
                if (bmi != null) {
                    value.put("bmi", bmi);
                }
                String water =j.optString("moisture");
                if (water != null) {
                    value.put("water", water);
                }
                String protein = j.optString("protein");
                if (protein != null) {
                    value.put("protein", protein);
                }
                String visceral_fat = j.optString("visceral_fat");
                if (visceral_fat != null) {
                    value.put("visceral_fat", visceral_fat);
                }
                String bone = j.optString("bone_mass");
                if (bone != null) {
                    value.put("bone", bone);
                }
                String bmr = j.optString("basal_metabolism");
                if (bmr != null) {
                    value.put("bmr", bmr);
                }
                String fat = j.optString("body_fat_rate");
                if (fat != null) {
                    value.put("fat", fat);
                }
                values[i] = value;
            }
            // loadLatestWeight runs only when the provider reports at least one inserted row.
            if (fragment.activity.getContentResolver().bulkInsert(ThinContract.Weight.CONTENT_URI, values) > 0) {
                fragment.loadLatestWeight();
            }
        }catch (Exception e){

        }
    }

    @Override
    public void onFail(String message) {

    }
}
