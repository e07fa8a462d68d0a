/*
 * Settles a reward request for RewardFragment. On success it subtracts the sent coin amount from
 * the cached user points, shows a toast, and displays the fragment's reward count plus one.
 */
package com.valrara.thin.fragment;

import com.valrara.thin.config.PrefsHelper;
import com.valrara.thin.net.callback.JsonCallback;
import com.valrara.thin.util.CommonUtils;
import com.valrara.thin.util.ToastUtil;

import java.util.Map;

import org.json.JSONObject;

/**
 * rewardChoice is reset to -1 on both success and failure.
 */
class RewardCallback implements JsonCallback{
    final RewardFragment fragment;

    RewardCallback(RewardFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onFail(String message) {
        fragment.rewardChoice = -1;
    }

    @Override
    public void onResponse(JSONObject response, Map<String, String> params) {
        String coin = params.get("coin");
        String user_point = PrefsHelper.getString(fragment.activity, "prefs_user_point", "0");
        // Example: cached points "100" and coin "30" store "70".
        int result = CommonUtils.toInt(user_point) - CommonUtils.toInt(coin);
        PrefsHelper.putString(fragment.activity, "prefs_user_point", String.valueOf(result));
        ToastUtil.showToast(fragment.activity, "打赏成功");
        fragment.rewardCountView.setText(CommonUtils.formatCount(CommonUtils.toInt(fragment.rewardCount) + 1));
        fragment.rewardChoice = -1;
    }
}
