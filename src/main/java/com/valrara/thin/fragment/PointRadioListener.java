package com.valrara.thin.fragment;

import android.widget.RadioGroup;

class PointRadioListener  implements android.widget.RadioGroup.OnCheckedChangeListener {
    final RewardFragment dialog;

    PointRadioListener(RewardFragment rewardfragment) {
        dialog = rewardfragment;
    }

    @Override
    public void onCheckedChanged(RadioGroup radiogroup, int i) {
        dialog.replyCount = i;
    }
}
