/*
 * Reads apply_state from the response's data object and stores it on CompetitionWebActivity. It
 * also saves the state in preferences, keyed by topicId plus user id, and sets the submit button's
 * label to match.
 */
package com.valrara.thin.activity;

import com.valrara.thin.ThinApp;
import com.valrara.thin.action.UserManager;
import com.valrara.thin.config.PrefsHelper;
import com.valrara.thin.net.callback.JsonCallback;

import java.util.Map;

import org.json.JSONObject;

class CompetitionApplyCallback implements JsonCallback {
    	
    	final CompetitionWebActivity activity;
    	
    	CompetitionApplyCallback(CompetitionWebActivity activity) {
    		this.activity = activity;
    	}

		@Override
		public void onResponse(JSONObject object, Map<String, String> map) {
			if (object != null) {
				JSONObject data = object.optJSONObject("data");
				// If the data object is missing, both the state and the button are left untouched.
				if (data == null) {
					return;
				}
				activity.competitionState = data.optInt("apply_state", -1);
				// The value is saved before the range check below. So an unknown state such as 5
				// is stored in preferences as 5, while the activity's field ends up as -1.
				PrefsHelper.putInt(ThinApp.instance, "prefs_competition_state" + activity.topicId
						+ UserManager.getUserId(), activity.competitionState);
				// 设置提交按钮的状态
                if (activity.competitionState == 0) {
                    activity.submitButton.setText("你已申请，请等待结果公布");
                } else if (activity.competitionState == 1) {
                    activity.submitButton.setText("申请失败");
                } else if (activity.competitionState == 2) {
                    activity.submitButton.setText("申请成功");
                } else {
                	activity.competitionState = -1;
                    activity.submitButton.setText("我要申请");
                }
			}
		}

		@Override
		public void onFail(String statusCode) {
		}
    }
