/*
 * Copies region choices made in a SelectMenuView into an AddConsultantFragment's fields. Type 1
 * carries the province and city; any other type carries the area and store and triggers a reload.
 */
package com.valrara.thin.fragment;

import android.text.TextUtils;
import android.view.View;

import com.valrara.thin.action.RegionQuery;
import com.valrara.thin.widget.SelectMenuView;

class SelectMenuListener implements SelectMenuView.OnMenuSelectDataChangedListener {
    final AddConsultantFragment fragment;

    SelectMenuListener(AddConsultantFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onViewClicked(View v) {

    }

    @Override
    public void onSubjectChanged(int type, String value, String valueName) {

        // For type 1, value becomes the province and valueName the city; the store lookup runs
        // only when the city actually changes. When it finds nothing, the menu's store text is set
        // back to the fragment's current store.
        if (type == 1) {
            fragment.province = value;
            if (!TextUtils.equals(fragment.city, valueName)) {
                fragment.city = valueName;
                if (RegionQuery.queryStoreInfo(fragment.activity, fragment.province, fragment.city) == null)
                    fragment.selectMenu.setStoreText(fragment.store);

            }
        } else {
            fragment.area = value;
            // Choosing the store that is already set does nothing. A new store looks up its id
            // from all four region fields, then reloads data and restarts the loader.
            if (!TextUtils.equals(fragment.store, valueName)) {
                fragment.store = valueName;
                fragment.storeId = RegionQuery.queryStoreId(fragment.activity, fragment.province, fragment.city, fragment.area, fragment.store);
                fragment.loadData(true, false);
                fragment.restartLoader();
            }
        }
    }

}
