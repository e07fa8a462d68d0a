/*
 * When the result code is "0", flips WebViewWithNumberActivity's likeState, shows a toast, and
 * moves viewCount by one. viewCount is the like number shown in likeNumText.
 */
package com.valrara.thin.activity;

import android.text.TextUtils;

import com.valrara.thin.config.PrefsHelper;
import com.valrara.thin.action.UserManager;
import com.valrara.thin.net.callback.JsonCallback;
import com.valrara.thin.util.CommonUtils;
import com.valrara.thin.util.ToastUtil;

import java.util.Map;

import org.json.JSONObject;

class WebViewWithNumberToggleCallback implements JsonCallback {
		
		final WebViewWithNumberActivity activity;
		
		WebViewWithNumberToggleCallback(WebViewWithNumberActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onResponse(JSONObject info, Map<String, String> header) {
			JSONObject result = info.optJSONObject("result");
			if(result != null && TextUtils.equals(result.optString("code"), "0")) {
				// A state of 0 means not liked, so this branch likes the article. Any other value
				// counts as liked and becomes 0.
				if(activity.likeState == 0) {
					activity.likeState = 1;
					// The like is remembered locally only when there is no token. It is stored
					// under the "likeArticle" plus articleId key that
					// WebViewWithNumberLikeCallback reads.
					if(TextUtils.isEmpty(UserManager.getToken())) {
						PrefsHelper.putBoolean(activity, "likeArticle" + activity.articleId, true);
					}
					ToastUtil.showMessage(activity, "点赞成功");
					activity.viewCount++;
					activity.likeNumText.setText(CommonUtils.formatCount(activity.viewCount));
				}
				else {
					activity.likeState = 0;
					ToastUtil.showMessage(activity, "取消成功");
					activity.viewCount--;
					activity.likeNumText.setText(CommonUtils.formatCount(activity.viewCount));
				}
			}
		}

		@Override
		public void onFail(String statusCode) {
			
		}
	}
