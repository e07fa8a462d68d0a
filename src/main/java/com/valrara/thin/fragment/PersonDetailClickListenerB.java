/*
 * Click listener that starts PersonDetailNewActivity for a person id given at construction, using
 * the RewardFragment's activity.
 */
package com.valrara.thin.fragment;

import android.view.View;

import com.valrara.thin.activity.PersonDetailNewActivity;

class PersonDetailClickListenerB implements View.OnClickListener {
    final RewardFragment fragment;
    /**
     * The id never changes after construction.
     */
    final String personId;

    PersonDetailClickListenerB(RewardFragment fragment, String personId) {
        this.fragment = fragment;
        this.personId = personId;
    }

    @Override
    public void onClick(View v) {
        PersonDetailNewActivity.start(this.fragment.activity, this.personId);
    }
}
