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
    final RewardFragment dialog;
    final String replyId;
    final String targetUserId;

    RewardClickListener(RewardFragment rewardfragment, String s, String s1) {
        dialog = rewardfragment;
        replyId = s;
        targetUserId = s1;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i) {
        dialoginterface.dismiss();
        if (-1 != i) {
            return;
        }
        int j = 10;
        if (R.id.rb_plus5 != dialog.replyCount) {
            if (R.id.rb_plus10 == dialog.replyCount)
                j = 20;
            else if (R.id.rb_plus15 == dialog.replyCount)
                j = 40;
        }
        if (CommonUtils.toInt(PrefsHelper.getString(dialog.activity, "prefs_user_point",
                "0")) - j < 0) {
            ToastUtil.show(dialog.activity, "打赏分不足");
            dialog.replyCount = 0;
        } else {
            Map<String, String> map = new HashMap<>();
            map.put("token", UserManager.getToken());
            map.put("reply_id", replyId);
            map.put("target_user_id", targetUserId);
            map.put("coin", String.valueOf(j));
            RequestHelper.requestJson(dialog.activity,
                    "https://api.example/thin/api/v1/topic/reward_user_answer.json",
                    map, dialog.rewardCallback, false);
        }
    }
}
