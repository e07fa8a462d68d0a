/*
 * Handles the result of a reward request made from TopicListAdapter. Both failure and success
 * reset the owner's selectedReward to -1. On success the handler also deducts the coin amount from
 * the stored user points, shows a toast, and updates the topic's row in the content provider with
 * a raised reward count and reward_state "1".
 */
package com.valrara.thin.adapter;

import android.content.ContentValues;

import com.valrara.thin.ThinApp;
import com.valrara.thin.config.PrefsHelper;
import com.valrara.thin.net.callback.JsonCallback;
import com.valrara.thin.provider.ThinContract;
import com.valrara.thin.util.CommonUtils;
import com.valrara.thin.util.ToastUtil;

import java.util.Map;

import org.json.JSONObject;

/**
 * 打赏回调接口
 */
class RewardTipResponseHandler implements JsonCallback {
    final TopicListAdapter owner;

    RewardTipResponseHandler(TopicListAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void onFail(String msg) {
        owner.selectedReward = -1;
    }

    @Override
    public void onResponse(JSONObject result, Map<String, String> params) {

        // These values come from the request's own params, passed back alongside the response.
        String view_size = params.get("view_size");
        String target_id = params.get("target_id");
        String coin = params.get("coin");

        // 打赏成功，扣除相应金币
        String point = PrefsHelper.getString(owner.context, "prefs_user_point", "0");
        // Points are stored as text, so "100" minus a coin of "10" is stored as "90".
        PrefsHelper.putString(owner.context, "prefs_user_point",
                String.valueOf(CommonUtils.toInt(point) - CommonUtils.toInt(coin)));

        ToastUtil.show(owner.context, "打赏成功");
        ContentValues values = new ContentValues(1);
        int num = CommonUtils.toInt(view_size);
        // view_size is treated as the current reward count and stored plus one, so "4" becomes
        // "5".
        values.put("reward_num", String.valueOf(num + 1));
        values.put("reward_state", "1");

        owner.selectedReward = -1;
        // update db
        ThinApp.instance.getContentResolver().update(ThinContract.Topic.contentUri,
                values, "topic_id=?", new String[]{target_id});

    }
}
