/*
 * Records the view id of the checked radio button as the reward fragment's rewardChoice, which
 * RewardClickListener later turns into a coin amount.
 */
package com.valrara.thin.fragment;

import android.widget.RadioGroup;

class PointRadioListener  implements android.widget.RadioGroup.OnCheckedChangeListener {
    final RewardFragment fragment;

    PointRadioListener(RewardFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        fragment.rewardChoice = checkedId;
    }
}
