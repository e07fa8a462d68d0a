/*
 * Handles the server reply to a World Cup player vote. It shows a toast and, on success, sets
 * like_state to 1 in the local content provider for the rows whose play_id matches the voted
 * player.
 */
package com.valrara.thin.adapter;

import android.content.ContentValues;

import com.valrara.thin.ThinApp;
import com.valrara.thin.net.callback.JsonCallback;
import com.valrara.thin.provider.ThinContract;
import com.valrara.thin.util.ToastUtil;

import java.util.Map;

import org.json.JSONObject;

class VotePlayerCallback implements JsonCallback {
    final WorldCupPlayerAdapter adapter;
    /**
     * Identifies the provider rows to update after a successful vote.
     */
    final String playId;
    VotePlayerCallback(WorldCupPlayerAdapter adapter,String playId){
        this.adapter = adapter;
        this.playId = playId;
    }
    @Override
    public void onFail(String error) {
        // The error text is not shown; every failure shows the same toast.
        ToastUtil.show(ThinApp.instance,"投票失败");
    }

    @Override
    public void onResponse(JSONObject json, Map<String, String> headers) {
        JSONObject result = json.optJSONObject("result");
        if (result == null) {
            // A reply without a result object is handled as a failure.
            onFail(json.toString());
            return;
        }
        // optInt returns 0 when code is missing or not numeric, so a result object without a code
        // counts as success.
        int code =result.optInt("code");
        // Non-zero codes end silently, with no toast and no update.
        if (code == 0){
            ToastUtil.show(ThinApp.instance,"投票成功");
            ContentValues values = new ContentValues(1);
            values.put("like_state",1);
            // The ContentValues is sized for the single column it updates; the where clause
            // matches every row with this play_id.
            ThinApp.instance.getContentResolver().update(ThinContract.WorldCupPlayer.CONTENT_URI,values,"play_id=?",new String[]{playId});
        }
    }
}
