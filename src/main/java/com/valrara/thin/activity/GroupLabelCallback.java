/*
 * Replaces the locally stored group label table with the label list from the response, so
 * GroupActivity can read it.
 */
package com.valrara.thin.activity;

import android.content.ContentResolver;
import android.content.ContentValues;

import com.valrara.thin.net.callback.JsonCallback;
import com.valrara.thin.provider.ThinContract;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 打卡小组分类列表, 存入 group_label 表.
 */
class GroupLabelCallback implements JsonCallback {

    final MainActivity activity;

    GroupLabelCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(JSONObject response, Map<String, String> params) {
        JSONArray array = response.optJSONArray("data");
        // If there is no data array the table is left as it is. An empty array clears it.
        if (array == null) {
            return;
        }
        ContentValues[] values = new ContentValues[array.length()];
        for (int i = 0; i < array.length(); i++) {
            JSONObject label = array.optJSONObject(i);
            // Each row holds the five label columns, with values read from the id, name,
            // created_at, image and selected_image fields.
            values[i] = new ContentValues(5);
            values[i].put("group_label_id", label.optString("id"));
            values[i].put("group_label_name", label.optString("name"));
            values[i].put("group_label_time", label.optString("created_at"));
            values[i].put("group_label_image", label.optString("image"));
            values[i].put("group_label_selected_image", label.optString("selected_image"));
        }
        ContentResolver resolver = activity.getContentResolver();
        // Deleting first makes the table an exact copy of the response, with no labels left over
        // from earlier responses.
        resolver.delete(ThinContract.GroupLabel.contentUri, null, null);
        resolver.bulkInsert(ThinContract.GroupLabel.contentUri, values);
    }

    /**
     * On failure nothing changes, so previously stored labels remain.
     */
    @Override
    public void onFail(String error) {
    }
}
