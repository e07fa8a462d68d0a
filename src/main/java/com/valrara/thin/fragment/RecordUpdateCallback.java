/*
 * Once the server accepts a record, marks the local Mission rows of the given type as state 2 and
 * stores the submitted record_content in them. A success toast is shown when any row changed;
 * failures are ignored.
 */
package com.valrara.thin.fragment;

import android.content.ContentValues;

import com.valrara.thin.R;
import com.valrara.thin.ThinApp;
import com.valrara.thin.net.callback.JsonCallback;
import com.valrara.thin.provider.ThinContract;
import com.valrara.thin.util.ToastUtil;

import java.util.Map;

import org.json.JSONObject;

class RecordUpdateCallback implements JsonCallback {
    final MainFragment host;
    /**
     * Mission type whose rows are updated, fixed at construction.
     */
    final int type;

    RecordUpdateCallback(MainFragment host, int type) {
        this.host = host;
        this.type = type;
    }

    @Override
    public void onResponse(JSONObject res, Map<String, String> params) {
        ContentValues value = new ContentValues();
        value.put("state", "2");
        // The stored text comes from the request parameters, i.e. what was sent, not from the
        // response.
        value.put("content", params.get("record_content"));
        if (ThinApp.instance != null && ThinApp.instance.getContentResolver().update(ThinContract.Mission.contentUri, value, "type=?", new String[]{String.valueOf(this.type)}) > 0) {
            ToastUtil.showToast(this.host.activity, this.host.getString(R.string.success));
        }

    }

    @Override
    public void onFail(String error) {
    }
}
