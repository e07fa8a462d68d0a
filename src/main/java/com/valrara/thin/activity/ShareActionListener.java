/*
 * Receives ShareSDK callbacks for an article shared from InformationDetailActivity. Cancel and
 * error each show a short toast, and a completed share reports the article to the server.
 */
package com.valrara.thin.activity;

import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.valrara.thin.ThinApp;
import com.valrara.thin.action.UserManager;
import com.valrara.thin.net.RequestHelper;
import com.valrara.thin.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

class ShareActionListener implements PlatformActionListener {

    final InformationDetailActivity activity;

    ShareActionListener(InformationDetailActivity activity){
        this.activity=activity;
    }

			@Override
			public void onCancel(Platform platform, int arg1) {
				ToastUtil.showShort(ThinApp.instance, "取消");
			}

			@Override
			public void onComplete(Platform platform, int arg1,
					HashMap<String, Object> arg2) {
				// The token is added only when the user has one, so a share without a token still
				// sends the article id. The response goes to an InformationDetailCountCallback
				// built with this listener.
				Map<String, String> params = new HashMap<String, String>();
				if (!TextUtils.isEmpty(UserManager.getToken())) {
					params.put("token", UserManager.getToken());
				}
				params.put("id", activity.articleId);
				RequestHelper.requestJson(activity, "https://api.example/thin/api/v1/article/share", params,
						new InformationDetailCountCallback(this), false);
			}

			@Override
			public void onError(Platform platform, int arg1, Throwable arg2) {
				ToastUtil.showShort(ThinApp.instance, "失败");
			}
		}
