/*
 * Handles both buttons of the reward dialog, and any button dismisses it. Only the positive button
 * picks an amount from owner.position, which RadioCheckedListener sets, and checks it against the
 * balance stored in prefs. The request is answered through owner.rewardListener, which reads
 * "coin", "view_size" and "target_id" back from these params.
 */
package com.valrara.thin.adapter;

import android.content.DialogInterface;

import com.valrara.thin.R;
import com.valrara.thin.action.UserManager;
import com.valrara.thin.config.PrefsHelper;
import com.valrara.thin.net.RequestHelper;
import com.valrara.thin.util.CommonUtils;
import com.valrara.thin.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Confirms a reward: 10, 20 or 40 points by the picked button, sent when the balance covers it.
 */
class RewardClickListener implements DialogInterface.OnClickListener {
    final ShareDetailAdapter owner;
    final String topicId;
    final String topicUserId;
    final String viewSize;

    RewardClickListener(ShareDetailAdapter owner, String topicId, String topicUserId, String viewSize) {
        this.owner = owner;
        this.topicId = topicId;
        this.topicUserId = topicUserId;
        this.viewSize = viewSize;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (which == DialogInterface.BUTTON_POSITIVE) {
            // The default of 10 covers any position that is neither rb_plus10 nor rb_plus15,
            // including 0 and -1.
            int reward = 10;
            if (owner.position == R.id.rb_plus10) {
                reward = 20;
            } else if (owner.position == R.id.rb_plus15) {
                reward = 40;
            }
            // With no stored balance this reads "0", so every reward is refused.
            int points = CommonUtils.toInt(PrefsHelper.getString(owner.context, "prefs_user_point", "0"));
            // An exact balance is enough: 20 points and a reward of 20 sends the request and
            // leaves 0.
            if (points - reward >= 0) {
                Map<String, String> params = new HashMap<String, String>();
                params.put("token", UserManager.getToken());
                params.put("target_id", topicId);
                params.put("view_size", viewSize);
                params.put("target_user_id", topicUserId);
                params.put("coin", String.valueOf(reward));
                RequestHelper.requestJson(owner.context, "https://api.example/api/v1/topic/reward_topic.json", params, owner.rewardListener, false);
            } else {
                ToastUtil.show(owner.context, "打赏分不足");
                // Resetting to 0 means a dialog confirmed with no button picked falls back to 10
                // points.
                owner.position = 0;
            }
        }
    }
}
