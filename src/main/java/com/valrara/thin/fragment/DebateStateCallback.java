/*
 * Copies a RewardFragment's apply and vote state from a server response and derives sendable from
 * them.
 */
package com.valrara.thin.fragment;

import com.valrara.thin.net.callback.JsonCallback;

import java.util.Map;

import org.json.JSONObject;

class DebateStateCallback implements JsonCallback {
    final RewardFragment target;

    DebateStateCallback(RewardFragment target) {
        this.target = target;
    }

    @Override
    public void onResponse(JSONObject res, Map<String, String> params) {
        // A null response or one without a data object leaves all three fields unchanged.
        if (res != null) {
            JSONObject data = res.optJSONObject("data");
            if (data == null) {
                return;
            }
            this.target.debaterIndex = data.optInt("apply_state", -1);
            this.target.voteState = data.optInt("vote_state", -1);
            // sendable is true only for apply_state 2 with a vote_state present; e.g. 2 and 0
            // gives true, while 2 with vote_state missing (-1) gives false.
            if (this.target.debaterIndex == 2 && this.target.voteState != -1) {
                this.target.sendable = true;
            } else {
                this.target.sendable = false;
            }
        }

    }

    @Override
    public void onFail(String error) {
    }
}
