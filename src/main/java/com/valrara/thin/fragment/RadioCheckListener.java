/*
 * Stores the id of the checked radio button in TopicDetailFragment3's rewardChoice each time the
 * group's selection changes.
 */
package com.valrara.thin.fragment;

import android.widget.RadioGroup;

class RadioCheckListener implements RadioGroup.OnCheckedChangeListener {
    final TopicDetailFragment3 fragment;

    RadioCheckListener(TopicDetailFragment3 fragment){
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        fragment.rewardChoice = checkedId;
    }
}
