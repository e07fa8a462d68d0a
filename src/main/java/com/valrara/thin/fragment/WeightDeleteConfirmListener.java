/*
 * Runs the confirmed deletion of selected weight records. Ids shorter than 10 characters are sent
 * to the server in one request, then every selected record is deleted from the local table through
 * DataManagerFragment.
 */
package com.valrara.thin.fragment;

import android.content.DialogInterface;

import com.valrara.thin.action.UserManager;
import com.valrara.thin.net.RequestHelper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

class WeightDeleteConfirmListener implements DialogInterface.OnClickListener {
    final DataManagerFragment owner;

    WeightDeleteConfirmListener(DataManagerFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The dialog is dismissed for every button; only the positive button with a non-null
        // selection goes further.
        dialog.dismiss();
        if (which == DialogInterface.BUTTON_POSITIVE && this.owner.selectedIds != null) {
            StringBuilder builder = null;
            Iterator iterator = this.owner.selectedIds.iterator();

            while (iterator.hasNext()) {
                String id = (String) iterator.next();
                // Qualifying ids are joined with commas; for ids "12", "345" and "1700000000123"
                // the ids parameter is "12,345".
                if (id.length() < 10) {
                    if (builder != null) {
                        builder.append("," + id);
                    } else {
                        builder = new StringBuilder();
                        builder.append(id);
                    }
                }
            }

            // No request is made when no id qualifies.
            if (builder != null) {
                Map<String, String> params = new HashMap<>();
                params.put("token", UserManager.getActiveUser().token);
                params.put("ids", builder.toString());
                RequestHelper.requestJson(this.owner.activity, "https://api.slimming.example/thin/api/v1/weight/remove_weight.json", params, new WeightDeleteCallback(this), true);
            }

            // Local deletion runs right after the request is issued, not in its callback, so the
            // rows disappear whatever the server answers.
            this.owner.deleteSelectedWeights();
        }

    }
}
