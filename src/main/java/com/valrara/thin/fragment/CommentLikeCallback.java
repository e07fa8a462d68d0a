/*
 * Shows a toast for the action named by the request's state parameter. It then updates the local
 * Reply row whose reply_id is the request's id and whose reply_type is "1". The counts it writes
 * depend on the fragment's likeState before the action, so switching between like and dislike also
 * moves the opposite count. Failures are ignored.
 */
package com.valrara.thin.fragment;

import android.content.ContentValues;
import android.text.TextUtils;

import com.valrara.thin.ThinApp;
import com.valrara.thin.net.callback.JsonCallback;
import com.valrara.thin.provider.ThinContract;
import com.valrara.thin.util.ToastUtil;

import java.util.Map;

import org.json.JSONObject;

class CommentLikeCallback implements JsonCallback {

	final TopicDetailFragment3 fragment;

	CommentLikeCallback(TopicDetailFragment3 fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onFail(String reason) {
	}

	@Override
	public void onResponse(JSONObject json, Map<String, String> params) {
		String id = params.get("id");
		// Example: liking when likeState is -1 writes praiseCount + 1 and dislikeCount - 1; from 0
		// only the praise count rises; from 1 only liked is written.
		if (TextUtils.equals("1", params.get("state"))) { // 点赞
			ToastUtil.show(fragment.activity, "点赞成功");
			// Without ThinApp.instance the toast still shows, but no row is updated.
			if (ThinApp.instance != null) {
				ContentValues values = new ContentValues(1);
				values.put("liked", "1");
				if (fragment.likeState == -1) {
					values.put("praise_size", fragment.praiseCount + 1);
					values.put("dislike_size", String.valueOf(fragment.dislikeCount - 1));
				} else if (fragment.likeState == 0) {
					values.put("praise_size", fragment.praiseCount + 1);
				}
				ThinApp.instance.getContentResolver().update(ThinContract.Reply.contentUri, values, "reply_id=? AND reply_type=?",
						new String[] { id, "1" });
			}
		} else if (TextUtils.equals("0", params.get("state"))) { // 取消赞
			ToastUtil.show(fragment.activity, "取消成功");
			if (ThinApp.instance != null) {
				ContentValues values = new ContentValues(1);
				values.put("liked", "0");
				int likeState = fragment.likeState;
				if (likeState == -1) {
					values.put("dislike_size", String.valueOf(fragment.dislikeCount - 1));
				} else if (likeState == 1) {
					values.put("praise_size", fragment.praiseCount - 1);
				}
				ThinApp.instance.getContentResolver().update(ThinContract.Reply.contentUri, values, "reply_id=? AND reply_type=?",
						new String[] { id, "1" });
			}
		} else { // 踩
			ToastUtil.show(fragment.activity, "踩成功");
			if (ThinApp.instance != null) {
				ContentValues values = new ContentValues(1);
				values.put("liked", "-1");
				int likeState = fragment.likeState;
				if (likeState == 1) {
					values.put("dislike_size", fragment.dislikeCount + 1);
					values.put("praise_size", String.valueOf(fragment.praiseCount - 1));
				} else if (likeState == 0) {
					values.put("dislike_size", fragment.dislikeCount + 1);
				}
				ThinApp.instance.getContentResolver().update(ThinContract.Reply.contentUri, values, "reply_id=? AND reply_type=?",
						new String[] { id, "1" });
			}
		}
	}

}
