/*
 * Deletes cached reply rows after the server confirms a delete; rows are matched on list_ids, and
 * a failed request changes nothing.
 */
package com.valrara.thin.fragment;

import com.valrara.thin.net.callback.JsonCallback;
import com.valrara.thin.provider.ThinContract;

import java.util.Map;

import org.json.JSONObject;

class DeleteRepliesCallback implements JsonCallback {
    private final MainFragment owner;

    DeleteRepliesCallback(MainFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onResponse(JSONObject response, Map<String, String> params) {
        // The ids come from the request parameters, not the response body.
        String ids = params.get("ids");
        owner.activity.getContentResolver().delete(ThinContract.LocalException.contentUri, "list_ids=? ", new String[]{ids});
    }

    @Override
    public void onFail(String errorCode) {
    }
}
