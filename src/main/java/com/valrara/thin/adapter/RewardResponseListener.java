/*
 * Receives the reward request's result. Success updates the stored balance and the topic row in
 * the content provider, while failure only clears the pick. Both paths set owner.position to -1,
 * so RewardClickListener defaults to 10 points until a button is picked again.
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
 * A reward given: the points are taken off the stored balance and the topic's reward count goes up
 * by one (both from the request params).
 */
class RewardResponseListener implements JsonCallback {
    final ShareDetailAdapter owner;

    RewardResponseListener(ShareDetailAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void onFail(String msg) {
        owner.position = -1;
    }

    @Override
    public void onResponse(JSONObject result, Map<String, String> params) {
        // The new balance is the stored value minus the sent coin: 50 stored and coin "20" stores
        // "30".
        String point = PrefsHelper.getString(owner.context, "prefs_user_point", "0");
        PrefsHelper.putString(owner.context, "prefs_user_point",
                String.valueOf(CommonUtils.toInt(point) - CommonUtils.toInt(params.get("coin"))));
        ToastUtil.show(owner.context, "打赏成功");
        ContentValues values = new ContentValues(2);
        // The count comes from the sent view_size, so "7" stores "8".
        values.put("reward_num", String.valueOf(CommonUtils.toInt(params.get("view_size")) + 1));
        values.put("reward_state", "1");
        owner.position = -1;
        // Updates the rows whose topic_id equals the target_id that was sent.
        ThinApp.instance.getContentResolver().update(ThinContract.Topic.contentUri,
                values, "topic_id=?", new String[]{params.get("target_id")});
    }
}
