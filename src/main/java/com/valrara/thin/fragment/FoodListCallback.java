/*
 * Callback for the food catalogue download. It flattens every category's food_volist into one
 * FoodList row per food and bulk-inserts them on a new background thread, so the parse and the
 * database write stay off the thread that delivers the response. The response's timestamp is
 * stored under pref_food_timestamp only after at least one row was inserted. Responses without
 * data or categories, and failures, leave the database and the preference unchanged.
 */
package com.valrara.thin.fragment;

import android.content.ContentResolver;
import android.content.ContentValues;

import com.valrara.thin.ThinApp;
import com.valrara.thin.config.PrefsHelper;
import com.valrara.thin.net.callback.JsonCallback;
import com.valrara.thin.provider.ThinContract;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

class FoodListCallback implements JsonCallback {
    /**
     * Used only to reach the activity when saving the timestamp preference.
     */
    final SplashFragment owner;

    FoodListCallback(SplashFragment owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onResponse(final JSONObject result, Map<String, String> params) {
        try {
            if (!result.has("data")) {
                return;
            }
            final JSONObject data = result.getJSONObject("data");
            if (data.has("categories")) {
                // A plain Thread with nothing kept to join or cancel it, so the insert may finish
                // after the owner is gone; it uses ThinApp.instance for the resolver for that
                // reason.
                new Thread() {
                    public void run() {
                        try {
                            JSONArray categories = data.optJSONArray("categories");
                            List<ContentValues> valuesList = new ArrayList();
                            int length = categories.length();
                            int i = 0;
                            // Nested walk over categories and their foods. For example, two
                            // categories holding 3 and 2 foods give 5 rows, each tagged with its
                            // category's id in food_type.
                            while (i < length) {
                                JSONObject category = categories.getJSONObject(i);
                                int categoryId = category.optInt("category_id");
                                String categoryName = category.optString("category_name");
                                JSONArray foodList = category.getJSONArray("food_volist");
                                int j = 0;
                                while (j < foodList.length()) {
                                    JSONObject food = foodList.getJSONObject(j);
                                    int id = food.optInt("id");
                                    String name = food.optString("name");
                                    String caloriesUnit = food.optString("calories_unit");
                                    // Each food becomes four columns: its id, its category id, its
                                    // name in content and its calories unit in record_content.
                                    ContentValues values = new ContentValues(4);
                                    values.put("food_id", id);
                                    values.put("food_type", categoryId);
                                    values.put("content", name);
                                    values.put("record_content", caloriesUnit);
                                    valuesList.add(values);
                                    j++;
                                }
                                i++;
                            }

                            // With no foods at all nothing is written and the timestamp is not
                            // stored.
                            if (valuesList.size() != 0) {
                                ContentValues[] values = valuesList.toArray(new ContentValues[valuesList.size()]);
                                if (values != null) {
                                    ContentResolver resolver = ThinApp.instance.getContentResolver();
                                    // The timestamp moves forward only when the provider reports
                                    // at least one inserted row.
                                    if (resolver.bulkInsert(ThinContract.FoodList.contentUri, values) > 0) {
                                        String timestamp = data.optString("timestamp");
                                        PrefsHelper.putString(FoodListCallback.this.owner.activity, "pref_food_timestamp", timestamp);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFail(String message) {
    }
}
