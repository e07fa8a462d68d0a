/*
 * Opens the support chat when a staff id is already stored, and otherwise asks the activity to
 * look that id up.
 */
package com.valrara.thin.activity;

import android.text.TextUtils;
import android.view.View;

import com.valrara.thin.config.PrefsHelper;

/**
 * 联系客服: 已知客服 id 时打开客服聊天, 否则先查询客服 id (StaffIdCallback 记下后再点即可).
 */
class ItemSpeDetailClickListener implements View.OnClickListener {
    final ItemSpeDetailActivity activity;

    ItemSpeDetailClickListener(ItemSpeDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The id is read again from preferences on every click, so an id saved after an earlier
        // lookup takes effect on the next tap. An absent preference gives the empty default, which
        // leads to the lookup.
        activity.staffId = PrefsHelper.getString(activity, "pref_staff_id", "");
        if (TextUtils.isEmpty(activity.staffId)) {
            activity.queryKefuId();
        } else {
            ChatActivity.startChatRoom(activity, "佳佳老师", activity.staffId, false, activity.staffId);
        }
    }
}
