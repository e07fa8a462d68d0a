/*
 * Rebuilds FoodRecordActivity's diet state for a day from the server's diet_contents groups. It
 * resets every total, count and meal list, then walks each group. Each item becomes a FoodItem for
 * the in-memory meal list and a ContentValues row for Food2, and its calories are added to the
 * meal total and the day total. Each group then adds its footer and its list to mealGroups. Food2
 * is replaced and the list refreshed last. Any exception is caught and only triggers a refresh.
 */
package com.valrara.thin.activity;

import android.content.ContentResolver;
import android.content.ContentValues;

import com.valrara.thin.net.callback.JsonCallback;
import com.valrara.thin.provider.ThinContract;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

class FoodRecordSyncCallback implements JsonCallback {
    final FoodRecordActivity activity;

    FoodRecordSyncCallback(FoodRecordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFail(String error) {
    }

    @Override
    public void onResponse(JSONObject response, Map<String, String> params) {
        try {
            // pendingCount is both the next free slot in values and, after parsing, the number of
            // rows written to Food2.
            activity.pendingCount = 0;
            ContentResolver resolver = activity.getContentResolver();

            JSONObject jsonData = response.optJSONObject("data");
            // A missing data object or diet_contents array throws a NullPointerException, which
            // the catch at the end handles.
            JSONArray dietList = jsonData.optJSONArray("diet_contents");
            // Totals and counts restart from zero so they reflect only this response.
            activity.totalCalories = 0;
            activity.breakfastCalories = 0;
            activity.lunchCalories = 0;
            activity.dinnerCalories = 0;
            activity.snackCalories = 0;
            activity.extraCalories = 0;
            activity.breakfastCount = 0;
            activity.lunchCount = 0;
            activity.dinnerCount = 0;
            activity.snackCount = 0;
            activity.extraCount = 0;
            int dietTypeCount = dietList.length();
            // With an empty diet_contents array the totals stay zero, each meal keeps only its add
            // row and Food2 is cleared.
            activity.breakfastItems.clear();
            activity.lunchItems.clear();
            activity.dinnerItems.clear();
            activity.snackItems.clear();
            activity.extraItems.clear();
            // A new list, so each sync builds mealGroups from scratch instead of appending to the
            // previous one.
            activity.mealGroups = new ArrayList();
            if (dietTypeCount > 0) {
                String userId = jsonData.optString("user_id");
                // Rows fill from slot 0 in arrival order. A 201st item overflows this fixed array,
                // and the catch below takes over.
                ContentValues[] values = new ContentValues[200];
                for (int i = 0; i < dietTypeCount; i++) {
                    JSONObject dietObject = dietList.getJSONObject(i);
                    JSONArray items = dietObject.optJSONArray("diet_content_vos");
                    int mealType = dietObject.optInt("type");
                    // A group with no items adds no rows but still gets its footer and its
                    // mealGroups entry below.
                    if (items != null && items.length() > 0) {
                        for (int j = 0; j < items.length(); j++) {
                            ContentValues value = new ContentValues();
                            value.put("type", mealType);
                            value.put("user_id", userId);
                            FoodRecordActivity.FoodItem foodItem = activity.new FoodItem();
                            JSONObject item = items.getJSONObject(j);
                            String foodId = item.optString("food_id");
                            value.put("food_id", foodId);
                            String name = item.optString("name");
                            value.put("content", name);
                            foodItem.name = name;
                            String recordId = item.optString("id");
                            // The server id goes into the ID column, the same column
                            // FoodRecordDeleteCallback matches when a record is deleted.
                            value.put("ID", item.optString("id"));
                            foodItem.dietContentId = recordId;
                            String grams = item.optString("gram");
                            value.put("gram", grams);
                            foodItem.grams = grams;
                            // Calories are summed twice, into the day total and into the meal's
                            // own total. For example, two type 1 items of 120 and 80 add 200 to
                            // both totalCalories and breakfastCalories.
                            int calories = item.optInt("calories");
                            activity.totalCalories += calories;
                            value.put("calories", calories);
                            foodItem.calories = String.valueOf(calories);
                            // Types 1 to 5 pick the meal list. Any other type still counts toward
                            // totalCalories and gets a Food2 row, but joins no list.
                            switch (mealType) {
                                case 1:
                                    activity.breakfastCalories += calories;
                                    activity.breakfastItems.add(foodItem);
                                    // The count is set to the group's size, not incremented. Two
                                    // type 2 groups of 3 and 2 items leave lunchItems with 5
                                    // entries and lunchCount at 2.
                                    activity.breakfastCount = items.length();
                                    break;
                                case 2:
                                    activity.lunchCalories += calories;
                                    activity.lunchItems.add(foodItem);
                                    activity.lunchCount = items.length();
                                    break;
                                case 3:
                                    activity.dinnerCalories += calories;
                                    activity.dinnerItems.add(foodItem);
                                    activity.dinnerCount = items.length();
                                    break;
                                case 4:
                                    activity.snackCalories += calories;
                                    activity.snackItems.add(foodItem);
                                    activity.snackCount = items.length();
                                    break;
                                case 5:
                                    activity.extraCalories += calories;
                                    activity.extraItems.add(foodItem);
                                    activity.extraCount = items.length();
                                    break;
                            }
                            values[activity.pendingCount] = value;
                            activity.pendingCount++;
                        }
                    }
                    // For each group, addFooterItems gets a flag for this meal only, and the
                    // meal's list is appended to mealGroups, so mealGroups follows the server's
                    // group order. Unknown types add neither.
                    switch (mealType) {
                        case 1:
                            activity.addFooterItems(true, false, false, false, false);
                            activity.mealGroups.add(activity.breakfastItems);
                            break;
                        case 2:
                            activity.addFooterItems(false, true, false, false, false);
                            activity.mealGroups.add(activity.lunchItems);
                            break;
                        case 3:
                            activity.addFooterItems(false, false, true, false, false);
                            activity.mealGroups.add(activity.dinnerItems);
                            break;
                        case 4:
                            activity.addFooterItems(false, false, false, true, false);
                            activity.mealGroups.add(activity.snackItems);
                            break;
                        case 5:
                            activity.addFooterItems(false, false, false, false, true);
                            activity.mealGroups.add(activity.extraItems);
                            break;
                        default:
                            break;
                    }
                }

                // Food2 holds the loaded day's rows only, and the list shows that day, empty or not.
                if (resolver != null) {
                    resolver.delete(ThinContract.Food2.contentUri, null, null);
                    resolver.bulkInsert(ThinContract.Food2.contentUri, values);
                    // selectedFoods is reset to five empty slots, dropping any pending selection
                    // before the list is redrawn.
                    activity.selectedFoods = new List[5];
                    activity.refreshList();
                }
            } else if (resolver != null) {
                // With no groups, all five footer flags are set and mealGroups gets the five lists
                // in the fixed order breakfast, lunch, dinner, snack, extra.
                activity.addFooterItems(true, true, true, true, true);
                activity.mealGroups.addAll(Arrays.asList(activity.breakfastItems, activity.lunchItems,
                        activity.dinnerItems, activity.snackItems, activity.extraItems));
                resolver.delete(ThinContract.Food2.contentUri, null, null);
                activity.selectedFoods = new List[5];
                activity.refreshList();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Whatever was reset or parsed before the exception is what the refreshed list shows.
            activity.refreshList();
        }
    }
}
