/*
 * Handles the result of a like request by reading back the parameters it was sent with, not the
 * JSON result: shows a toast, records a guest's choice in preferences under "likeArticle" plus the
 * reply id, and writes the new state and count to the provider rows whose reply_id matches. onFail
 * ignores failures.
 */
package com.valrara.thin.adapter;

import android.content.ContentValues;
import android.text.TextUtils;

import com.valrara.thin.ThinApp;
import com.valrara.thin.action.UserManager;
import com.valrara.thin.config.PrefsHelper;
import com.valrara.thin.net.callback.JsonCallback;
import com.valrara.thin.provider.ThinContract;
import com.valrara.thin.util.CommonUtils;
import com.valrara.thin.util.ToastUtil;

import java.util.Map;

import org.json.JSONObject;

class LikeResponseHandler implements JsonCallback {

	LikeResponseHandler(ReplyListAdapter owner) {
		this.owner = owner;
	}

	final ReplyListAdapter owner;

	@Override
	public void onResponse(JSONObject result, Map<String, String> param) {
		String id = param.get("id");
		// The new count is the count sent plus or minus one, e.g. "12" becomes 13 on like and 11
		// on unlike.
		String likeNumber = param.get("like_number");

		if (TextUtils.equals("1", param.get("state"))) {
			ToastUtil.showToast(owner.activity, "点赞成功");
			// The preference is written only without a token; ReplyListAdapter reads the same key
			// for guests.
			if(TextUtils.isEmpty(UserManager.getToken())){
				PrefsHelper.putBoolean(owner.activity, "likeArticle"+id, true);
			}
			if(ThinApp.instance!=null){
				ContentValues mNewValues = new ContentValues(2);
				mNewValues.put("like_state", "1");
				mNewValues.put("like_number", CommonUtils.toInt(likeNumber) + 1);
				ThinApp.instance.getContentResolver().update(ThinContract.BannerArgument.contentUri, mNewValues,
						"reply_id=? ", new String[] { id });
			}
		} else if (TextUtils.equals("0", param.get("state"))) {
			ToastUtil.showToast(owner.activity, "取消成功");
			// Here the guest preference is also skipped when ThinApp.instance is null.
			if (ThinApp.instance != null) {
				if (TextUtils.isEmpty(UserManager.getToken())) {
					PrefsHelper.putBoolean(owner.activity, "likeArticle" + id, false);
				}
				ContentValues mNewValues = new ContentValues(2);
				mNewValues.put("like_state", "0");
				mNewValues.put("like_number", CommonUtils.toInt(likeNumber) - 1);
				ThinApp.instance.getContentResolver().update(ThinContract.BannerArgument.contentUri, mNewValues,
						"reply_id=? ", new String[] { id });
			}
		}

	}

	@Override
	public void onFail(String result) {

	}

}
