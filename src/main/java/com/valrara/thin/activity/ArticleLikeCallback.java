/*
 * Handles the article-info response for InformationDetailActivity. When the result code is "0", it
 * sets the activity's likeState and likeNumber and writes the like and reply counts into whichever
 * count views exist. ArticleLikeToggleCallback later flips likeState and adjusts likeNumber
 * starting from these values.
 */
package com.valrara.thin.activity;

import android.text.TextUtils;

import com.valrara.thin.config.PrefsHelper;
import com.valrara.thin.action.UserManager;
import com.valrara.thin.net.callback.JsonCallback;
import com.valrara.thin.util.CommonUtils;

import java.util.Map;

import org.json.JSONObject;

class ArticleLikeCallback implements JsonCallback {
		
		final InformationDetailActivity activity;
		
		ArticleLikeCallback(InformationDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onResponse(JSONObject info, Map<String, String> header) {
			JSONObject result = info.optJSONObject("result");
			if(result != null && TextUtils.equals(result.optString("code"), "0")) {
				JSONObject articleInfo = info.optJSONObject("data").optJSONObject("article");
				// A non-empty token means the server's "liked" flag is used, defaulting to 0.
				// Without a token, the like comes from the local flag stored under "likeArticle"
				// plus articleId, giving 1 or 0.
				if(!TextUtils.isEmpty(UserManager.getToken())) {
					activity.likeState = articleInfo.optInt("liked", 0);
				}
				else {
					activity.likeState = PrefsHelper.getBoolean(activity, "likeArticle" + activity.articleId, false) ? 1 : 0;
				}
				
				// reply_num is the value written into viewNumberView; both views may be absent and
				// are then skipped.
				int likeNum = articleInfo.optInt("like_num");
				// This value is kept so that a later like toggle can add or subtract one without
				// reloading.
				activity.likeNumber = likeNum;
				int replyNum = articleInfo.optInt("reply_num");
				if(activity.likeNumberView != null)
					activity.likeNumberView.setText(CommonUtils.formatCount(likeNum));
				if(activity.viewNumberView != null)
					activity.viewNumberView.setText(CommonUtils.formatCount(replyNum));
			}
		}

		@Override
		public void onFail(String statusCode) {
		}
	}
