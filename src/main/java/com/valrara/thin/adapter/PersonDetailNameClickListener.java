/*
 * Opens the person detail screen for the user id stored as the clicked view's tag.
 * QuestionDetailAdapter attaches it to each row's name and supplies the context.
 */
package com.valrara.thin.adapter;

import android.view.View;

import com.valrara.thin.activity.PersonDetailNewActivity;

class PersonDetailNameClickListener implements
        View.OnClickListener {

    final QuestionDetailAdapter adapter;

    PersonDetailNameClickListener(QuestionDetailAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        String userId = (String) v.getTag();
        PersonDetailNewActivity.start(adapter.context, userId);
    }
}
