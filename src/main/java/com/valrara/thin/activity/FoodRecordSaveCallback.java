package com.valrara.thin.activity;

import com.valrara.thin.net.callback.JsonCallback;
import com.valrara.thin.util.ToastUtil;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

class FoodRecordSaveCallback implements JsonCallback {
    final FoodRecordActivity activity;

    FoodRecordSaveCallback(FoodRecordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFail(String error) {
    }

    /**
     * Runs on any response: clears the pending-add flag, resets selectedFoods to five empty slots
     * and reloads the current day's records.
     */
    @Override
    public void onResponse(JSONObject response, Map<String, String> params) {
        activity.foodAdded = false;
        activity.selectedFoods = new List[5];
        activity.loadDietRecords(activity.year, activity.month, activity.day);
        ToastUtil.showToast(activity, "保存成功");
        // The screen finishes only when the save was started with saveAndExit set.
        if (activity.saveAndExit) {
            activity.finish();
        }
    }
}
