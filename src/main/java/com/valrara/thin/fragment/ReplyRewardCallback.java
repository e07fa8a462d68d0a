/*
 * Handles the reply to a reward request on a reply. On success it shows a toast, resets the
 * owner's rewardChoice to -1 and marks the matching local reply row as rewarded. On failure it
 * only resets rewardChoice.
 */
package com.valrara.thin.fragment;

import android.content.ContentValues;

import com.valrara.thin.ThinApp;
import com.valrara.thin.net.callback.JsonCallback;
import com.valrara.thin.provider.ThinContract;
import com.valrara.thin.util.ToastUtil;

import java.util.Map;

import org.json.JSONObject;

class ReplyRewardCallback implements JsonCallback {
    final TopicDetailFragment3 owner;

    ReplyRewardCallback(TopicDetailFragment3 owner) {
        this.owner = owner;
    }

    @Override
    public void onFail(String error) {
        owner.rewardChoice = -1;
    }

    @Override
    public void onResponse(JSONObject result, Map<String, String> map) {
        // The id is read back from the parameters that were sent, not from the response body.
        String reply_id = map.get("reply_id");
        ToastUtil.showMessage(owner.activity, "打赏成功");
        ContentValues cv = new ContentValues(1);
        cv.put("rewarded", "1");
        owner.rewardChoice = -1;
        // Only rows with that reply id and reply_type "1" get rewarded set to "1".
        ThinApp.instance
                .getContentResolver()
                .update(ThinContract.Reply.contentUri,
                        cv,
                        "reply_id=? AND reply_type=?",
                        new String[] {
                                reply_id,
                                "1" });
    }
}
