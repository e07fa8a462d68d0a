/*
 * Updates the two country buttons after a vote request returns. Any non-null result counts as
 * success, and a failure changes nothing.
 */
package com.valrara.thin.activity;

import com.valrara.thin.R;
import com.valrara.thin.net.callback.JsonCallback;
import com.valrara.thin.util.ToastUtil;

import java.util.Map;

import org.json.JSONObject;

class WorldCupVoteResponseListener
        implements JsonCallback {
    final WorldCupGussActivity activity;
    final int voteType;

    WorldCupVoteResponseListener(WorldCupGussActivity activity, int voteType) {
        this.activity = activity;
        this.voteType = voteType;
    }

    @Override
    public void onResponse(JSONObject result, Map<String, String> requestParams) {
        if (result != null) {
            result.optJSONObject("data");
            ToastUtil.showToast(this.activity, "投票成功");
            // Both buttons are disabled so the user cannot vote again.
            this.activity.country1Button.setEnabled(false);
            this.activity.country2Button.setEnabled(false);
            // The voted button gets the red selected background and the other gets grey; a
            // voteType other than 1 or 2 leaves both backgrounds as they were.
            if (this.voteType == 1) {
                this.activity.country1Button.setBackgroundResource(R.drawable.icon_selected_red);
                this.activity.country2Button.setBackgroundResource(R.drawable.icon_unselected_grey);
            } else if (this.voteType == 2) {
                this.activity.country1Button.setBackgroundResource(R.drawable.icon_unselected_grey);
                this.activity.country2Button.setBackgroundResource(R.drawable.icon_selected_red);
            }
        }
    }

    @Override
    public void onFail(String error) {
    }
}
