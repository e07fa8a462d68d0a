/*
 * Mirrors the server's customer info into the Diagnosis table. A response with customer_info
 * becomes one row of type 5 holding status, creation time and optional advisor fields, while a
 * response without it removes all type 5 rows. Failures are ignored.
 */
package com.valrara.thin.fragment;

import android.content.ContentValues;

import com.valrara.thin.ThinApp;
import com.valrara.thin.net.callback.JsonCallback;
import com.valrara.thin.provider.ThinContract;

import java.util.Map;

import org.json.JSONObject;

class CustomerInfoCallback implements JsonCallback {
    final ThinListFragment owner;

    CustomerInfoCallback(ThinListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onResponse(JSONObject res, Map<String, String> params) {
        try {
            // If the response has no data object, the next line throws and the catch below prints
            // it, so the table is left untouched.
            JSONObject data = res.optJSONObject("data");
            JSONObject customer = data.optJSONObject("customer_info");
            if (customer != null) {
                ContentValues[] cvs = new ContentValues[1];
                ContentValues cv = new ContentValues();
                // customer_id comes from the request parameters, not the response, so the row is
                // keyed by the id the caller asked about.
                cv.put("customer_id", params.get("customer_id"));
                cv.put("status", customer.optString("status"));
                cv.put("created_at", customer.optString("created_at"));
                cv.put("type", 5);
                JSONObject advisor = data.optJSONObject("advisor");
                // Advisor columns are set only when an advisor object is present; otherwise the
                // row has no advisor values.
                if (advisor != null) {
                    cv.put("advisor_id", advisor.optString("advisor_id"));
                    cv.put("advisor_sex", advisor.optString("sex"));
                    cv.put("advisor_name", advisor.optString("name"));
                    cv.put("advisor_head", advisor.optString("head_image"));
                }

                cv.put("first_page", true);
                cvs[0] = cv;
                ThinApp.instance.getContentResolver().bulkInsert(ThinContract.Diagnosis.contentUri, cvs);
            } else if (ThinApp.instance != null) {
                // With no customer_info, the stored type 5 entry is cleared instead of replaced.
                ThinApp.instance.getContentResolver().delete(ThinContract.Diagnosis.contentUri, "type=?", new String[]{String.valueOf(5)});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onFail(String error) {
    }
}
