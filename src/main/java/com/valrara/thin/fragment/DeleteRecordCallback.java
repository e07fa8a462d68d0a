/*
 * After a successful request, saves the sent parameters through MainFragment.saveUserInfo and
 * removes the local Mission rows of type 7. A success toast is shown only when at least one row
 * was deleted; failures are ignored.
 */
package com.valrara.thin.fragment;

import com.valrara.thin.R;
import com.valrara.thin.ThinApp;
import com.valrara.thin.net.callback.JsonCallback;
import com.valrara.thin.provider.ThinContract;
import com.valrara.thin.util.ToastUtil;

import java.util.Map;

import org.json.JSONObject;

class DeleteRecordCallback implements JsonCallback {
    final MainFragment host;

    DeleteRecordCallback(MainFragment host) {
        this.host = host;
    }

    @Override
    public void onResponse(JSONObject res, Map<String, String> params) {
        this.host.saveUserInfo(params);
        // Without a ThinApp instance, neither the delete nor the toast happens.
        if (ThinApp.instance != null && ThinApp.instance.getContentResolver().delete(ThinContract.Mission.contentUri, "type=?", new String[]{String.valueOf(7)}) > 0) {
            ToastUtil.showToast(this.host.activity, this.host.getString(R.string.success));
        }

    }

    @Override
    public void onFail(String error) {
    }
}
