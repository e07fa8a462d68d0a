/*
 * Broadcast receiver that refreshes parts of its AdvisorFragment owner when a broadcast arrives.
 * Which staff lists are updated depends on the owner's tabIndex at that moment, and
 * updateKefuPreview runs on every broadcast.
 */
package com.valrara.thin.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class StateReceiver extends BroadcastReceiver {
    final AdvisorFragment owner;

    StateReceiver(AdvisorFragment owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Tab 2 refreshes both staff lists and tab 1 only the first; any other tab index refreshes
        // neither list.
        if (this.owner.tabIndex == 2) {
            this.owner.updateStaff1();
            this.owner.updateStaff2();
        } else if (this.owner.tabIndex == 1) {
            this.owner.updateStaff1();
        }
        this.owner.updateKefuPreview();
    }
}
