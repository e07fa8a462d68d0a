package com.valrara.thin.activity;

import android.widget.RadioGroup;

class PublicQuestionCheckedListener implements RadioGroup.OnCheckedChangeListener {
    final PublicQuestionActivity activity;

    PublicQuestionCheckedListener(PublicQuestionActivity activity) {
        this.activity = activity;
    }

    /**
     * Passes every change to switchTab; resId is -1 when the group is cleared.
     */
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int resId) {
        activity.switchTab(resId);
    }
}
