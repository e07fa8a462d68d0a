/*
 * Loads the like state and counts for WebViewWithNumberActivity when the result code is "0".
 * like_num goes into viewCount, which is shown in likeNumText, and reply_num goes into likeCount,
 * which is shown in viewNumText. WebViewWithNumberToggleCallback then moves viewCount by one.
 */
package com.valrara.thin.activity;

import android.text.TextUtils;

import com.valrara.thin.config.PrefsHelper;
import com.valrara.thin.action.UserManager;
import com.valrara.thin.net.callback.JsonCallback;
import com.valrara.thin.util.CommonUtils;

import java.util.Map;

import org.json.JSONObject;

class WebViewWithNumberLikeCallback implements JsonCallback {
		
		final WebViewWithNumberActivity activity;
		
		WebViewWithNumberLikeCallback(WebViewWithNumberActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onResponse(JSONObject info, Map<String, String> header) {
			try {
				JSONObject result = info.optJSONObject("result");
				if(TextUtils.equals(result.optString("code"), "0")) {
					JSONObject articleInfo = info.optJSONObject("data").optJSONObject("article");
					// Responses without an "article" object are read from the data object itself.
					if(articleInfo  == null) {
						articleInfo = info.optJSONObject("data");
					}
					if(articleInfo != null) {
						// A token selects the server's liked flag. Without one, the local flag
						// stored under "likeArticle" plus articleId gives 1 or 0.
						if(!TextUtils.isEmpty(UserManager.getToken())) {
							activity.likeState = articleInfo.optInt("liked", 0);
						}
						else {
							activity.likeState = PrefsHelper.getBoolean(activity, "likeArticle" + activity.articleId, false) ? 1 : 0;
						}
						
						activity.viewCount = articleInfo.optInt("like_num");
						activity.likeCount = articleInfo.optInt("reply_num");
						if(activity.likeNumText != null)
							activity.likeNumText.setText(CommonUtils.formatCount(activity.viewCount));
						if(activity.viewNumText != null)
							activity.viewNumText.setText(CommonUtils.formatCount(activity.likeCount));
					}
				}
			}
			catch(Exception e) {
				// Any exception, such as one caused by a missing result object, is printed and
				// ends processing.
				e.printStackTrace();
			}
		}

		@Override
		public void onFail(String statusCode) {
		}
	}
