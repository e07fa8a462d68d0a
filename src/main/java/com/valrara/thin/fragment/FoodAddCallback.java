/*
 * Handles a successful add-food request. It stamps the food's local row with the current time as
 * its use time, sets a result code on the activity, and bumps the fragment's counter, which is
 * shown as its right-hand text.
 */
package com.valrara.thin.fragment;

import android.content.ContentResolver;
import android.content.ContentValues;

import com.valrara.thin.net.callback.JsonCallback;
import com.valrara.thin.provider.ThinContract;
import com.valrara.thin.util.ToastUtil;

import java.util.Map;

import org.json.JSONObject;

class FoodAddCallback implements JsonCallback {

    final AddFoodFragment host;

    FoodAddCallback (AddFoodFragment host) {
        this.host = host;
    }

    @Override
    public void onResponse(JSONObject jsonObj, Map<String, String> params) {
        // Every step below needs the activity, so a host without one skips all of them.
        if (host.activity != null) {
            ContentValues values = new ContentValues();
            long useTime = System.currentTimeMillis();
            values.put("use_time", useTime);
            // 更新食材使用时间
            String searchId = params.get("food_id");
            ContentResolver resolver = host.activity.getContentResolver();
            resolver.update(ThinContract.FoodList.CONTENT_URI, values, "food_id=?",
                    new String[]{searchId});
            host.activity.setResult(10000);
            // Each successful response adds one, so two adds in a row raise a count of 3 to 5.
            host.foodCount = host.foodCount + 1;
            host.setRightText(String.valueOf(host.foodCount));
            ToastUtil.show(host.activity, "添加成功");
        }
    }

    @Override
    public void onFail(String error) {

    }
}
