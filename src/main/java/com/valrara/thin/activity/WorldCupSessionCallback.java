/*
 * Fills WorldCupGussActivity's match screen from a session response. Team names, icons, counts and
 * the deadline come from session_info. The two team buttons are then enabled or styled from two
 * values: selectedCountry, taken from session_info winner, and voteStatus, taken from vote_state
 * in data. Both default to -1 when absent. A null response, a null titleImage or a missing
 * session_info returns before any field is touched.
 */
package com.valrara.thin.activity;

import android.text.TextUtils;
import android.view.View;

import com.valrara.thin.R;
import com.valrara.thin.config.PathConfig;
import com.valrara.thin.net.callback.JsonCallback;
import com.valrara.thin.util.CommonUtils;

import java.util.Map;

import org.json.JSONObject;

class WorldCupSessionCallback implements JsonCallback {
    final WorldCupGussActivity activity;

    WorldCupSessionCallback(WorldCupGussActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(JSONObject response, Map<String, String> params) {
        if (response==null||activity.titleImage==null)
        {
            return;
        }
        JSONObject jsonData = response.optJSONObject("data");
        JSONObject jsonSession=jsonData==null?null:jsonData.optJSONObject("session_info");
        if (jsonSession==null)
        {
            return;
        }
        activity.sessionId=jsonSession.optString("id");
        String iconUrl1=jsonSession.optString("icon");
        String iconUrl2=jsonSession.optString("icon2");
        activity.country1Name=jsonSession.optString("country");
        activity.country2Name=jsonSession.optString("country2");
        // country1Id and country2Id take the people_num values, and they are shown only as the
        // counts in the select-number labels below.
        activity.country1Id=jsonSession.optString("people_num");
        activity.country2Id=jsonSession.optString("people_num2");
        // winner defaults to -1 when missing. That hides both counts and leaves the buttons'
        // enabled state to vote_state.
        activity.selectedCountry=jsonSession.optInt("winner",-1);
        activity.voteStatus=jsonSession.optInt("current");
        activity.deadline=jsonSession.optLong("end_date");
        activity.country1NameView.setText(activity.country1Name);
        activity.country2NameView.setText(activity.country2Name);
        // An icon loads only when its URL is non-empty and not the text null, which optString
        // returns for a JSON null. The local path is picDir plus the URL's file name, and the icon
        // is requested at iconSize in both dimensions.
        if (!TextUtils.isEmpty(iconUrl1)&&!iconUrl1.equals("null"))
        {
            String iconFile = CommonUtils.getFileName(iconUrl1);
            iconFile = PathConfig.picDir + iconFile;
            activity.imageLoader.loadImage(iconUrl1,activity.country1Image,activity.iconSize,activity.iconSize,iconFile,0);
        }
        if (!TextUtils.isEmpty(iconUrl2)&&!iconUrl2.equals("null"))
        {
            String iconFile = CommonUtils.getFileName(iconUrl2);
            iconFile = PathConfig.picDir + iconFile;
            activity.imageLoader.loadImage(iconUrl2,activity.country2Image,activity.iconSize,activity.iconSize,iconFile,0);
        }
        // end_date is formatted as epoch milliseconds. A missing value gives 0, which still
        // formats.
        activity.timeView.setText("投票截止时间："+activity.dateFormat.format(activity.deadline));
        int voteState=jsonData.optInt("vote_state",-1);
        // Any vote_state that is present disables both buttons. A value of 1 or 2 marks the first
        // or second team, and any other value keeps the current backgrounds. Without vote_state,
        // voteStatus becomes -1.
        if (voteState != -1)
        {
            activity.voteStatus=voteState;
            activity.country1Button.setEnabled(false);
            activity.country2Button.setEnabled(false);
            if (activity.voteStatus==1)
            {
                activity.country1Button.setBackgroundResource(R.drawable.icon_selected_red);
                activity.country2Button.setBackgroundResource(R.drawable.icon_unselected_grey);
            }
            else if (activity.voteStatus==2)
            {
                activity.country1Button.setBackgroundResource(R.drawable.icon_unselected_grey);
                activity.country2Button.setBackgroundResource(R.drawable.icon_selected_red);
            }
        }
        else
        {
            activity.voteStatus=-1;
        }
        // When winner is present, both buttons are disabled and the counts are shown, and the
        // backgrounds below replace any that vote_state set.
        if (activity.selectedCountry==-1)
        {
            activity.country1SelectNumber.setVisibility(View.GONE);
            activity.country2SelectNumber.setVisibility(View.GONE);
        }
        else
        {
            activity.country1Button.setEnabled(false);
            activity.country2Button.setEnabled(false);
            activity.country1SelectNumber.setVisibility(View.VISIBLE);
            activity.country2SelectNumber.setVisibility(View.VISIBLE);
            activity.country1SelectNumber.setText("已参选"+activity.country1Id+"人");
            activity.country2SelectNumber.setText("已参选"+activity.country2Id+"人");
            // Across the six pairs, a red drawable marks the team equal to selectedCountry and a
            // selected drawable marks the team equal to voteStatus. For example, selectedCountry 1
            // with voteStatus 2 gives country1 icon_unselected_red and country2
            // icon_selected_grey. A voteStatus other than 1, 2 or -1 leaves the backgrounds
            // untouched.
            if (activity.selectedCountry==1)
            {
                if (activity.voteStatus==1)//选中一队且猜对
                {
                    activity.country1Button.setBackgroundResource(R.drawable.icon_selected_red);
                    activity.country2Button.setBackgroundResource(R.drawable.icon_unselected_grey);
                }
                else if (activity.voteStatus==2)//选中一队猜错
                {
                    activity.country1Button.setBackgroundResource(R.drawable.icon_unselected_red);
                    activity.country2Button.setBackgroundResource(R.drawable.icon_selected_grey);
                }
                else if (activity.voteStatus==-1)//选中一队，未投票
                {
                    activity.country1Button.setBackgroundResource(R.drawable.icon_unselected_red);
                    activity.country2Button.setBackgroundResource(R.drawable.icon_unselected_grey);
                }
            }
            else if (activity.selectedCountry==2)
            {
                if (activity.voteStatus==1)//选中二队猜错
                {
                    activity.country1Button.setBackgroundResource(R.drawable.icon_selected_grey);
                    activity.country2Button.setBackgroundResource(R.drawable.icon_unselected_red);
                }
                else if (activity.voteStatus==2)//选中二队猜对
                {
                    activity.country1Button.setBackgroundResource(R.drawable.icon_unselected_grey);
                    activity.country2Button.setBackgroundResource(R.drawable.icon_selected_red);
                }
                else if (activity.voteStatus==-1)//选中二队未投票
                {
                    activity.country1Button.setBackgroundResource(R.drawable.icon_unselected_grey);
                    activity.country2Button.setBackgroundResource(R.drawable.icon_unselected_red);
                }
            }
        }
    }

    @Override
    public void onFail(String error) {
    }
}
