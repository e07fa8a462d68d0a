/*
 * Copies a diagnosis list from a JSON response into the Diagnosis content provider in one bulk
 * insert, then asks the course detail screen to reload its history. Every row gets the activity's
 * customerId and a fixed type. The first row also gets first_page set to true. If the response
 * cannot be read, the whole Diagnosis table is cleared instead.
 */
package com.valrara.thin.activity;

import android.content.ContentResolver;
import android.content.ContentValues;

import com.valrara.thin.ThinApp;
import com.valrara.thin.net.callback.JsonCallback;
import com.valrara.thin.provider.ThinContract.Diagnosis;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

class CourseContentSaveListener
        implements JsonCallback {
    final CourseDetailActivity activity;

    CourseContentSaveListener(CourseDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(JSONObject result, Map<String, String> requestParams) {
        try {
            ContentResolver contentResolver = this.activity.getContentResolver();
            // getJSONArray throws when "data" is missing or is not an array, which sends control
            // to the catch block.
            JSONArray dataArray = result.getJSONArray("data");
            int i = dataArray.length();
            // All rows are built before anything is written, so one bad element means none of the
            // batch is inserted.
            ContentValues[] valuesArray = new ContentValues[i];
            int j = 0;
            while (j < i) {
                JSONObject diaObj = dataArray.getJSONObject(j);
                ContentValues value = new ContentValues();
                value.put("id", diaObj.optString("id"));
                value.put("advisor_id", diaObj.optString("advisor_id"));
                value.put("group_id", diaObj.optString("group_id"));
                value.put("customer_id", this.activity.customerId);
                value.put("status", diaObj.optString("status"));
                value.put("created_at", diaObj.optString("created_at"));
                value.put("updated_at", diaObj.optString("updated_at"));
                value.put("type", "123");
                // The entry's name is stored in the data column.
                value.put("data", diaObj.optString("name"));

                int diaStatus = diaObj.optInt("abnorma_loss_weight");
                String diaStatusColor = diaObj.optString("abnorma_color");
                String diaStatusDetail = diaObj.optString("abnorma_weight");

                // an abnormal state also carries its color
                if (diaStatus == 1)
                    value.put("diagnosis_state", diaStatus + "::" + diaStatusColor);
                else {
                    // A flag of 1 with color "#FF0000" is stored as "1::#FF0000", while a flag of
                    // 0 is stored as just "0".
                    value.put("diagnosis_state", String.valueOf(diaStatus));
                }
                value.put("diagnosis_detail", diaStatusDetail);
                // Only the first row of the batch is marked as the first page.
                if (j == 0) {
                    value.put("first_page", Boolean.valueOf(true));
                }
                valuesArray[j] = value;
                j++;
            }
            // loadHistory runs only when the provider reports at least one inserted row.
            if ((contentResolver != null) &&
                    (contentResolver.bulkInsert(Diagnosis.contentUri, valuesArray) > 0))
                this.activity.loadHistory();
        } catch (Exception e) {
            e.printStackTrace();
            // The delete goes through the application's resolver with a null selection, which
            // removes every Diagnosis row.
            if (ThinApp.instance != null)
                ThinApp.instance.getContentResolver().delete(Diagnosis.contentUri, null, null);
        }
    }

    @Override
    public void onFail(String error) {

    }
}
