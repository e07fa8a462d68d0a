/*
 * Applies the result of a like, cancel or dislike request on a reply in RewardFragment. It shows a
 * tip, writes the liked flag and counts into the Reply table, swaps the two icons and stores the
 * new likeState. By what this code writes, likeState 1 means liked, 0 neither and -1 disliked.
 * Failures are ignored.
 */
package com.valrara.thin.fragment;

import android.content.ContentValues;
import android.text.TextUtils;

import com.valrara.thin.R;
import com.valrara.thin.ThinApp;
import com.valrara.thin.net.callback.JsonCallback;
import com.valrara.thin.provider.ThinContract;
import com.valrara.thin.util.ToastUtil;

import java.util.Map;

import org.json.JSONObject;

class PraiseStateCallback implements JsonCallback {
    final RewardFragment target;

    PraiseStateCallback(RewardFragment target) {
        this.target = target;
    }

    @Override
    public void onResponse(JSONObject res, Map<String, String> params) {
        // Everything is driven by the request's own id and state parameters; the response body is
        // not read.
        String id = params.get("id");
        // state "1" is a like, "0" a cancel, and any other value is handled as a dislike.
        if (TextUtils.equals("1", params.get("state"))) {
            ToastUtil.showTip(this.target.activity, "点赞成功");
            if (ThinApp.instance != null) {
                ContentValues value = new ContentValues(1);
                value.put("liked", "1");
                // Counts come from the fragment's praiseCount and dislikeCount, which this class
                // reads but never changes. Example: praiseCount 10, dislikeCount 3 and likeState
                // -1 give praise_size 11 and dislike_size 2; from likeState 0 only praise_size
                // becomes 11; from 1 no count changes.
                if (this.target.likeState == -1) {
                    value.put("praise_size", this.target.praiseCount + 1);
                    value.put("dislike_size", String.valueOf(this.target.dislikeCount - 1));
                } else if (this.target.likeState == 0) {
                    value.put("praise_size", this.target.praiseCount + 1);
                }

                // Only the row with this reply_id and reply_type 1 is updated.
                ThinApp.instance.getContentResolver().update(ThinContract.Reply.contentUri, value, "reply_id=? AND reply_type=?", new String[]{id, "1"});
                this.target.dislikeIcon.setImageResource(R.drawable.icon_dislike_empty_new);
                this.target.likeIcon.setImageResource(R.drawable.icon_liked_fill_new);
                // The icons and likeState change only when ThinApp.instance exists; without it the
                // screen keeps its old state.
                this.target.likeState = 1;
            }
        } else if (TextUtils.equals("0", params.get("state"))) {
            ToastUtil.showTip(this.target.activity, "取消成功");
            if (ThinApp.instance != null) {
                ContentValues values = new ContentValues(1);
                values.put("liked", "0");
                // Cancelling undoes the vote held: from -1 the dislike count drops by one, from 1
                // the praise count does.
                if (this.target.likeState == -1) {
                    values.put("dislike_size", String.valueOf(this.target.dislikeCount - 1));
                } else if (this.target.likeState == 1) {
                    values.put("praise_size", this.target.praiseCount - 1);
                }

                ThinApp.instance.getContentResolver().update(ThinContract.Reply.contentUri, values, "reply_id=? AND reply_type=?", new String[]{id, "1"});
                this.target.dislikeIcon.setImageResource(R.drawable.icon_dislike_empty_new);
                this.target.likeIcon.setImageResource(R.drawable.icon_liked_empty_new);
                this.target.likeState = 0;
            }
        } else {
            ToastUtil.showTip(this.target.activity, "踩成功");
            if (ThinApp.instance != null) {
                ContentValues values = new ContentValues(1);
                values.put("liked", "-1");
                // Example: from liked, with praiseCount 10 and dislikeCount 3, the row gets
                // dislike_size 4 and praise_size 9.
                if (this.target.likeState == 1) {
                    values.put("dislike_size", this.target.dislikeCount + 1);
                    values.put("praise_size", String.valueOf(this.target.praiseCount - 1));
                } else if (this.target.likeState == 0) {
                    values.put("dislike_size", this.target.dislikeCount + 1);
                }

                ThinApp.instance.getContentResolver().update(ThinContract.Reply.contentUri, values, "reply_id=? AND reply_type=?", new String[]{id, "1"});
                this.target.dislikeIcon.setImageResource(R.drawable.icon_dislik_fill_new);
                this.target.likeIcon.setImageResource(R.drawable.icon_liked_empty_new);
                this.target.likeState = -1;
            }
        }

    }

    @Override
    public void onFail(String error) {
    }
}
