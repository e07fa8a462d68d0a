/*
 * Handles the reply to a save on the log preference screen, and acts only when result.code is 0.
 * For type 0 it clears the locally kept draft. For other types it copies id and status from data
 * into the activity, then either ends the flow or hands over to setLogStatus. Each ending path
 * closes the activity or, when finishOnSuccess is false, rebuilds the answers with buildAnswerMap
 * followed by loadQuestionPreferences, and every success clears hasChanges.
 */
package com.valrara.thin.activity;

import android.text.TextUtils;

import com.valrara.thin.config.PrefsHelper;
import com.valrara.thin.net.callback.JsonCallback;
import com.valrara.thin.util.ToastUtil;

import java.util.Map;

import org.json.JSONObject;

class LogPreferenceSaveCallback implements JsonCallback {

    final LogPreferenceActivity activity;
    /**
     * When true, a successful save closes the screen; when false, the screen stays open and
     * reloads its questions.
     */
    final boolean finishOnSuccess;

    LogPreferenceSaveCallback(LogPreferenceActivity activity, boolean finishOnSuccess) {
        this.activity = activity;
        this.finishOnSuccess = finishOnSuccess;
    }

    @Override
    public void onResponse(JSONObject response, Map<String, String> paramsMap) {
        JSONObject result = response.optJSONObject("result");
        // A missing result object or any non-zero code is ignored here, so the screen and its
        // draft stay unchanged.
        if (result != null && result.optInt("code") == 0) {
            if (activity.type == 0) {
                ToastUtil.showNotice(activity, "顾客档案已保存");
                // Clearing the prefs file named by logKey discards the draft so it is not restored
                // later.
                PrefsHelper.getLogPrefs(activity, activity.logKey).edit().clear().commit();
                if (finishOnSuccess)
                    activity.finish();
                else {
                    activity.buildAnswerMap();
                    activity.loadQuestionPreferences();
                }

            } else {
                // Blank id or status values in data leave the activity's current values in place.
                JSONObject data = response.optJSONObject("data");
                if (data != null) {
                    String logId = data.optString("id");
                    if (!TextUtils.isEmpty(logId)) {
                        activity.logId = logId;
                    }
                    String logStatus = data.optString("status");
                    if (!TextUtils.isEmpty(logStatus)) {
                        activity.logStatus = logStatus;
                    }
                }

                // && binds tighter than ||, so this branch runs when there is no log id, or when
                // the status is set and is not "0"; for example, id "12" with status "0" falls to
                // the else branch.
                if (TextUtils.isEmpty(activity.logId) || !TextUtils.isEmpty(activity.logStatus) && !activity.logStatus.equals("0")) {
                    ToastUtil.showNotice(activity, (!TextUtils.isEmpty(activity.logId)) ? "随诊日志修改成功" : "随诊日志保存成功");
                    if (finishOnSuccess) activity.finish();
                    else {
                        activity.buildAnswerMap();
                        activity.loadQuestionPreferences();
                    }

                } else {
                    if (activity.isZhongtang) {
                        ToastUtil.showNotice(activity, (!TextUtils.isEmpty(activity.logId)) ? "随诊日志修改成功" : "随诊日志保存成功");
                        if (finishOnSuccess) activity.finish();
                        else {
                            activity.buildAnswerMap();
                            activity.loadQuestionPreferences();
                        }

                    } else {
                        // Reached when the id exists and the status is empty or "0" outside
                        // Zhongtang, so the status change and the finish decision go to
                        // setLogStatus.
                        activity.setLogStatus(activity.logId, finishOnSuccess);
                    }
                }
            }
            activity.hasChanges = false;
        }

    }

    @Override
    public void onFail(String resultMsg) {

    }
}
