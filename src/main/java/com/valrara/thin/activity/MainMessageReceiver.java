/*
 * Broadcast receiver for the main activity that reacts to three actions by matching the intent's
 * action string. The new-message and new-system-message broadcasts flag tab three or tab four and
 * swap in its badge icon unless that tab is current. They then ask the second tab fragment to load
 * more or refresh, depending on the system_type extra. The update-log broadcast shows or hides
 * that fragment's top view according to the consultant count.
 */
package com.valrara.thin.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

class MainMessageReceiver extends BroadcastReceiver {

    final MainActivity activity;

    MainMessageReceiver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && TextUtils.equals(intent.getAction(), "intent.action.receive.new.message")) {
            // Index 2 is tab three; only while it is not current is the flag set and indicators[2]
            // given tabIcons[4] as its top drawable.
            if (activity.currentIndex != 2) {
                activity.tabThreeNewFlag = true;
                activity.indicators[2].setCompoundDrawables(null, MainActivity.tabIcons[4], null, null);
            }
            // A missing system_type extra reads as 0, which triggers no load in this branch; only
            // 18 calls loadMore.
            int type = intent.getIntExtra("system_type", 0);
            if (activity.secondTabFragment != null && type == 18) {
                activity.secondTabFragment.loadMore();
            }
        } else if (intent != null && TextUtils.equals(intent.getAction(), "intent.action.receive.new.system.message")) {
            // Tab four is flagged and given tabIcons[5] only while currentIndex is not 3.
            if (activity.currentIndex != 3) {
                activity.tabFourNewFlag = true;
                activity.indicators[3].setCompoundDrawables(null, MainActivity.tabIcons[5], null, null);
            }
            int type = intent.getIntExtra("system_type", 0);
            if (activity.secondTabFragment != null) {
                // Types 18 and 24 call loadMore; any other type, including a missing extra read as
                // 0, does a full refresh.
                switch (type) {
                    case 18:
                    case 24:
                        activity.secondTabFragment.loadMore();
                        break;
                    default:
                        activity.secondTabFragment.refresh();
                        break;
                }
            }
        } else if (intent != null && TextUtils.equals(intent.getAction(), "board_action_receive_update_log")) {
            int consultantNumber = intent.getIntExtra("consultant_number", 0);
            if (activity.secondTabFragment != null) {
                // Only a positive consultant count shows the top view; 0, the default when the
                // extra is missing, hides it.
                activity.secondTabFragment.setShowTopView(consultantNumber > 0 ? true : false);
            }

        }
    }
}
