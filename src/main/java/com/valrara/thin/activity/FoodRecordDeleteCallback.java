/*
 * Once a delete request returns, removes the matching local row from the Food2 provider table. The
 * row is matched on its ID column against the diet_content_id sent in the request params. The
 * response body is never read, and a failed request changes nothing.
 */
package com.valrara.thin.activity;

import android.content.ContentResolver;

import com.valrara.thin.net.callback.JsonCallback;
import com.valrara.thin.provider.ThinContract;

import java.util.Map;

import org.json.JSONObject;

class FoodRecordDeleteCallback implements JsonCallback {
    final FoodRecordActivity activity;

    FoodRecordDeleteCallback(FoodRecordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFail(String error) {
    }

    @Override
    public void onResponse(JSONObject response, Map<String, String> params) {
        String dietId = params.get("diet_content_id");

        ContentResolver provider = activity.getContentResolver();
        provider.delete(ThinContract.Food2.contentUri, "ID=?", new String[]{dietId});
    }
}
