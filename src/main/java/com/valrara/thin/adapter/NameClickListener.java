/*
 * Opens the person detail screen for the user id held in the tapped name's tag, using the
 * adapter's activity. QuestionDetailAdapter2 sets that tag on each bind.
 */
package com.valrara.thin.adapter;

import android.view.View;

import com.valrara.thin.activity.PersonDetailNewActivity;

class NameClickListener implements View.OnClickListener {
    final QuestionDetailAdapter2 adapter;

    NameClickListener(final QuestionDetailAdapter2 adapter) {
        super();
        this.adapter = adapter;
    }

    @Override
    public void onClick(final View v) {
        final String userId = (String) v.getTag();
        PersonDetailNewActivity.start(this.adapter.activity, userId);
    }
}
