/*
 * Turns a day-by-day weight response into BodyData entries for the course detail screen and draws
 * them in its chart. Each response replaces activity.bodyDataList with a new list and fills it in
 * array order. The unit label and chart are set and made visible only when at least one entry was
 * built; an empty or missing "data" array leaves them as they were.
 */
package com.valrara.thin.activity;

import android.view.View;

import com.valrara.thin.action.UserManager;
import com.valrara.thin.model.BodyData;
import com.valrara.thin.net.callback.JsonCallback;
import com.valrara.thin.util.CommonUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

class CourseBodyDataListener
        implements JsonCallback {
    final CourseDetailActivity activity;

    CourseBodyDataListener(CourseDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(JSONObject result, Map<String, String> requestParams) {
        this.activity.bodyDataList = new ArrayList();
        JSONArray dataArray = result.optJSONArray("data");
        if ((dataArray != null) && (dataArray.length() > 0))
        try {
            // One Calendar serves every entry; each pass resets it from that entry's millisecond
            // date.
            Calendar c = Calendar.getInstance();
            for (int i = 0; i < dataArray.length(); i++) {

                BodyData bodyData = new BodyData();
                JSONObject dayObject = dataArray.optJSONObject(i);
                // Joins the raw date text with the current user's id, so the same day gives a
                // different id per user.
                bodyData.id = (dayObject.optString("date") + UserManager.getUserId());
                c.setTimeInMillis(dayObject.optLong("date"));
                bodyData.year = c.get(Calendar.YEAR);
                // Calendar.MONTH counts from zero, so January is stored as 1.
                bodyData.month = (c.get(Calendar.MONTH) + 1);
                bodyData.day = c.get(Calendar.DAY_OF_MONTH);
                // Sets datas[0] and weight to the same value; missing or unparsable weight text
                // becomes 0.0.
                bodyData.datas[0] = (bodyData.weight = CommonUtils.parseFloatOrDefault(dayObject.optString("weight"), 0.0F));
                this.activity.bodyDataList.add(i, bodyData);
            }
        } catch (Exception e) {
            // A failure stops the loop but keeps the entries already added, and those are still
            // drawn below.
            e.printStackTrace();
        }
        if (this.activity.bodyDataList.size() > 0) {
            this.activity.unitText.setText("单位：斤");
            this.activity.dataChart.setWeightData(this.activity.bodyDataList, 0);
            this.activity.dataChart.setVisibility(View.VISIBLE);
            this.activity.unitText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onFail(String error) {
    }
}
