/*
 * Callback that receives the user's points. It shows them in the owner's tvMyPoint view when that
 * view exists and writes them into ThinContract.User for the current user id. If the update
 * touches no row it inserts one, and any error, such as a response with no data object, is logged
 * and ignored.
 */
package com.valrara.thin.fragment;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.util.Log;

import com.valrara.thin.action.UserManager;
import com.valrara.thin.net.callback.JsonCallback;
import com.valrara.thin.provider.ThinContract;

import java.util.Map;

import org.json.JSONObject;

class PointsCallback implements JsonCallback {
    final PointsFragment owner;

    PointsCallback(PointsFragment owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onResponse(JSONObject result, Map<String, String> params) {
        try {
            ContentResolver contentResolver = this.owner.activity.getContentResolver();
            String points = result.optJSONObject("data").optString("points");
            if (this.owner.tvMyPoint != null) {
                this.owner.tvMyPoint.setText(points);
            }

            ContentValues values = new ContentValues();
            values.put("points", points);
            values.put("user_id", UserManager.getUserId());
            if (contentResolver != null) {
                // Upsert by user id: an update that changes zero rows means the user has no row
                // yet, so one is inserted with the same values.
                int res = contentResolver.update(ThinContract.User.contentUri, values, "user_id= ? ", new String[]{UserManager.getUserId()});
                if (res <= 0) {
                    contentResolver.insert(ThinContract.User.contentUri, values);
                }
            }
        } catch (Exception e) {
            Log.e("PointsCallback", "Failed to update points", e);
        }
    }

    @Override
    public void onFail(String error) {

    }
}
