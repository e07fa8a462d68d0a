/*
 * Fills CourseDetailActivity's course summary from the response's data object. It stores
 * archiveStatus, agreementId and agreementStatus on the activity, then sets the loss-weight,
 * course-name, protocol and completion labels. Each label is skipped when its view is null. A null
 * response or data object changes nothing.
 */
package com.valrara.thin.activity;

import android.text.TextUtils;

import com.valrara.thin.R;
import com.valrara.thin.net.callback.JsonCallback;

import java.util.Map;

import org.json.JSONObject;

class CourseDetailResponseCallback implements JsonCallback {
        final CourseDetailActivity activity;
        
        CourseDetailResponseCallback(CourseDetailActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onResponse(JSONObject info, Map<String, String> headers) {
            if (info == null) {
                return;
            }
            JSONObject data = info.optJSONObject("data");
            if (data == null) {
                return;
            }
            String course = data.optString("course");
            // optInt yields 0 when "agreement" is missing, and the protocol label below treats 0
            // as unsigned.
            activity.archiveStatus = data.optInt("agreement");
            activity.agreementId = data.optString("agreement_id");
            activity.agreementStatus = data.optInt("agreement_status");
            int finishing = data.optInt("finishing");
            String lossWeight = data.optString("loss_weight");

            if (activity.lossWeightText != null) {
                // Both an empty value and the string "0" count as unknown. Any other text, such as
                // "3.5", shows as "累计降重:3.5斤".
                if(TextUtils.isEmpty(lossWeight) || TextUtils.equals("0", lossWeight)) {
                    activity.lossWeightText.setText("累计降重: 未知");
                }
                else {
                    activity.lossWeightText.setText("累计降重:" + lossWeight + "斤");
                }
            }

            if (activity.courseNameText != null) {
                if(TextUtils.isEmpty(course)) {
                    activity.courseNameText.setText("未知");
                }
                else {
                    activity.courseNameText.setText(course);
                }
            }

            // An archiveStatus of 0 wins over agreementStatus. Otherwise the statuses are checked
            // in the order 1, 2, 4, 3, and any other value, such as 0 or 5, falls back to "未签署".
            // For example, agreement=1 with agreement_status=4 gives "已确认" in the finished color.
            // Only statuses 2 and 4 use the finished color.
            if (activity.protocolText != null) {
                if (activity.archiveStatus == 0) {
                    activity.protocolText.setText("未签署");
                    activity.protocolText.setTextColor(activity.getResources().getColor(R.color.tip_unfinished_color));
                }
                else if(activity.agreementStatus == 1) {
                    activity.protocolText.setText("待签字");
                    activity.protocolText.setTextColor(activity.getResources().getColor(R.color.tip_unfinished_color));
                }
                else if(activity.agreementStatus == 2) {
                    activity.protocolText.setText("已签署");
                    activity.protocolText.setTextColor(activity.getResources().getColor(R.color.tip_finished_color));
                }
                else if(activity.agreementStatus == 4) {
                    activity.protocolText.setText("已确认");
                    activity.protocolText.setTextColor(activity.getResources().getColor(R.color.tip_finished_color));
                }
                else if(activity.agreementStatus == 3) {
                    activity.protocolText.setText("重签");
                    activity.protocolText.setTextColor(activity.getResources().getColor(R.color.tip_unfinished_color));
                }
                else {
                    activity.protocolText.setText("未签署");
                    activity.protocolText.setTextColor(activity.getResources().getColor(R.color.tip_unfinished_color));
                }
            }

            // A missing "finishing" reads as 0, so the profile shows as "未完善" in the unfinished
            // color. Any non-zero value shows "已完善" in the finished color.
            if (activity.notCompleteText != null) {
                activity.notCompleteText.setText(finishing == 0 ? "未完善" : "已完善");
                activity.notCompleteText.setTextColor(finishing == 0 ? activity.getResources().getColor(R.color.tip_unfinished_color) : activity.getResources().getColor(R.color.tip_finished_color));
            }
        }

        @Override
        public void onFail(String statusCode) {

        }
    }
