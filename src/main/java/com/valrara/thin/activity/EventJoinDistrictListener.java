/*
 * Applies a store picked in ChooseDataDialog, reading data as [store id, store name]. The id
 * always becomes defaultStoreId. storeId is looked up again through RegionQuery, with the current
 * city and the new store, only when the picked name differs from defaultStoreName. Then the store
 * label shows the picked name.
 */
package com.valrara.thin.activity;

import android.content.DialogInterface;
import android.text.TextUtils;

import com.valrara.thin.action.RegionQuery;
import com.valrara.thin.widget.ChooseDataDialog;

class EventJoinDistrictListener implements ChooseDataDialog.OnClickListener {
    final EventJoinActivity activity;

    EventJoinDistrictListener(EventJoinActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface paramDialogInterface, String[] data) {
        activity.defaultStoreId = data[0];
        if (!TextUtils.equals(activity.defaultStoreName, data[1])) {
            activity.defaultStoreName = data[1];
            activity.storeId = RegionQuery.queryStoreId(activity, activity.cityId, activity.cityName, activity.defaultStoreId, activity.defaultStoreName);
        }
        if (activity.storeView != null) {
            activity.storeView.setText(data[1]);
        }
    }
}
