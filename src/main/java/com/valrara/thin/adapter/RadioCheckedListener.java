package com.valrara.thin.adapter;

import android.widget.RadioGroup;

/**
 * Keeps the reward amount picked in the reward dialog.
 */
class RadioCheckedListener implements RadioGroup.OnCheckedChangeListener {
    final ShareDetailAdapter owner;

    RadioCheckedListener(ShareDetailAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        owner.position = checkedId;
    }
}
