/*
 * Applies a city picked in ChooseDataDialog to EventJoinActivity, reading data as [city id, city
 * name]. The id is always stored. The store lookup runs only when the name differs from the
 * current cityName and a store label exists. It then either resets the store to the city's default
 * store or clears storeId. Last, the city label gets the picked name.
 */
package com.valrara.thin.activity;

import android.content.DialogInterface;
import android.text.TextUtils;

import com.valrara.thin.action.RegionQuery;
import com.valrara.thin.widget.ChooseDataDialog;

class EventJoinChooseListener implements ChooseDataDialog.OnClickListener {
    final EventJoinActivity activity;

    EventJoinChooseListener(EventJoinActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface paramDialogInterface, String[] data) {
        activity.cityId = data[0];
        if (!TextUtils.equals(activity.cityName, data[1])) {
            activity.cityName = data[1];
            if (activity.storeView != null) {
                String[] store = RegionQuery.queryStoreInfo(activity, activity.cityId, activity.cityName);
                if (store == null && activity.storeView != null) {
                    // If the city has no store, the label reads 全部 and the earlier store id
                    // is cleared.
                    activity.storeId = "";
                    activity.storeView.setText("全部");
                } else {
                    if (store != null) {
                        // queryStoreInfo's result is read as three slots: slots 0 and 1 give the
                        // default store id and name, and slot 2 gives storeId.
                        activity.defaultStoreId = store[0];
                        activity.defaultStoreName = store[1];
                        activity.storeId = store[2];
                    }
                    if (activity.storeView != null) {
                        activity.storeView.setText(activity.defaultStoreName);
                    }
                }
            }
        }
        if (activity.cityView != null) {
            activity.cityView.setText(data[1]);
        }
    }
}
