/*
 * Applies a points reply: shows the value in pointsText when that view exists, and stores it in
 * this user's row by updating first and inserting when no row matched.
 */
package com.valrara.thin.activity;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.util.Log;

import com.valrara.thin.action.UserManager;
import com.valrara.thin.net.callback.JsonCallback;
import com.valrara.thin.provider.ThinContract;

import java.util.Map;

import org.json.JSONObject;

 class MyPointLoadCallback implements JsonCallback {
    final MyPointActivity activity;

    MyPointLoadCallback(MyPointActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFail(String resultMsg) {

    }

    @Override
    public void onResponse(JSONObject response, Map<String, String> paramsMap) {
        try {
            ContentResolver resolver = activity.getContentResolver();
            JSONObject data = response.optJSONObject("data");
            String points = data.optString("points");
            if (activity.pointsText != null) {
                activity.pointsText.setText(points);
            }
            ContentValues values = new ContentValues();
            values.put("points",points);
            values.put("user_id", UserManager.getUserId());
            // i stays 0 when there is no resolver, and then the insert is skipped as well.
            int i = 0;
            if(resolver != null) {
                i = resolver.update(ThinContract.User.contentUri,values, "user_id= ? ", new String[]{UserManager.getUserId()});
            }
            // An update count of 0 means this user has no row yet, so the same values are
            // inserted.
            if(i <= 0 && resolver != null) {
                resolver.insert(ThinContract.User.contentUri,values);
            }
        } catch (Exception e) {
            Log.e("MyPointLoadCallback", "Failed to apply points response", e);
        }
    }
}
