/*
 * Handles the response to posting a reply from TopicDetailFragment5. It first scrolls the list to
 * its last item. When the response has a data object, that reply is stored as one ReplyIds row
 * marked with list type 5 and the owner's tagId. Otherwise it shows a server message and reloads.
 */
package com.valrara.thin.fragment;

import android.content.ContentValues;

import com.valrara.thin.config.PathConfig;
import com.valrara.thin.net.callback.JsonCallback;
import com.valrara.thin.provider.ThinContract;
import com.valrara.thin.util.ToastUtil;

import java.util.Map;

import org.json.JSONObject;

class QuoteReplyCallback implements JsonCallback {

    final TopicDetailFragment5 owner;

    QuoteReplyCallback(TopicDetailFragment5 owner) {
        this.owner = owner;
    }

    @Override
    public void onResponse(JSONObject response, Map<String, String> paramsMap) {
        owner.listView.setSelection(owner.listView.getCount() - 1);
        JSONObject dataObject = response.optJSONObject("data");
        if (dataObject != null) {
            ContentValues[] rows = new ContentValues[1];
            // The quoted user's name is taken from the request parameters that were sent, and
            // buildReplyValues receives it together with the returned data.
            String userName = paramsMap.get("quote_name");
            rows[0] = owner.buildReplyValues(dataObject, userName);
            // 添加标志字段
            rows[0].put("list_type", 5);
            rows[0].put("category_type", owner.tagId);
            owner.activity.getContentResolver().bulkInsert(ThinContract.ReplyIds.contentUri, rows);
        } else {
            String msg = response.toString();
            // When PathConfig.enabled is true the toast shows the whole response text; otherwise
            // it shows result.message. In both cases loadData(true, false) then refreshes the
            // list.
            if (!PathConfig.enabled) {
                JSONObject result = response.optJSONObject("result");
                msg = result.optString("message");
            }
            ToastUtil.show(owner.activity, msg);
            owner.loadData(true, false);
        }
    }

    @Override
    public void onFail(String json) {
    }
}
