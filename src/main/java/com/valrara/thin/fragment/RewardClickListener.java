/*
 * Handles confirmation of a reward for one reply. On the positive button it turns the fragment's
 * chosen radio id into a coin amount and checks it against the point balance stored in
 * preferences. It then either shows a toast and resets the choice, or posts the reward request,
 * whose result goes to the fragment's rewardCallback.
 */
package com.valrara.thin.fragment;

import android.content.DialogInterface;

import com.valrara.thin.R;
import com.valrara.thin.action.UserManager;
import com.valrara.thin.config.PrefsHelper;
import com.valrara.thin.net.RequestHelper;
import com.valrara.thin.util.CommonUtils;
import com.valrara.thin.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

class RewardClickListener  implements android.content.DialogInterface.OnClickListener {
    final RewardFragment fragment;
    final String replyId;
    final String targetUserId;

    RewardClickListener(RewardFragment fragment, String replyId, String targetUserId) {
        this.fragment = fragment;
        this.replyId = replyId;
        this.targetUserId = targetUserId;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (which != DialogInterface.BUTTON_POSITIVE) {
            return;
        }
        // The default of 10 covers rb_plus5 and any other id, including 0 after a reset; rb_plus10
        // gives 20 and rb_plus15 gives 40.
        int coin = 10;
        if (R.id.rb_plus5 != fragment.rewardChoice) {
            if (R.id.rb_plus10 == fragment.rewardChoice)
                coin = 20;
            else if (R.id.rb_plus15 == fragment.rewardChoice)
                coin = 40;
        }
        // The balance is stored as a string and converted here; a stored "50" with coin 40 sends
        // the request, while "30" is refused.
        if (CommonUtils.toInt(PrefsHelper.getString(fragment.activity, "prefs_user_point",
                "0")) - coin < 0) {
            ToastUtil.show(fragment.activity, "打赏分不足");
            // Resetting to 0 makes the next confirm fall back to 10 coins unless another button is
            // checked first.
            fragment.rewardChoice = 0;
        } else {
            Map<String, String> map = new HashMap<>();
            map.put("token", UserManager.getToken());
            map.put("reply_id", replyId);
            map.put("target_user_id", targetUserId);
            map.put("coin", String.valueOf(coin));
            RequestHelper.requestJson(fragment.activity,
                    "https://api.example/thin/api/v1/topic/reward_user_answer.json",
                    map, fragment.rewardCallback, false);
        }
    }
}
