package com.valrara.thin.fragment;

import com.valrara.thin.net.callback.JsonCallback;
import com.valrara.thin.util.ToastUtil;

import java.util.Map;

import org.json.JSONObject;

/**
 * Reply of topic/reply_topic sent from TopicDetailFragment: with "data" the replies are loaded
 * again, otherwise result.message is shown.
 */
class TopicReplyCallback implements JsonCallback {
    final TopicDetailFragment owner;

    TopicReplyCallback(TopicDetailFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onResponse(JSONObject response, Map<String, String> params) {
        if (response.optJSONObject("data") != null) {
            owner.loadData(true, false);
        } else {
            JSONObject result = response.optJSONObject("result");
            ToastUtil.show(owner.activity, result == null ? "" : result.optString("message"));
        }
    }

    @Override
    public void onFail(String message) {
        ToastUtil.show(owner.activity, message);
    }
}
