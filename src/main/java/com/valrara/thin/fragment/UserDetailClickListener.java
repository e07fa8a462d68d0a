/*
 * A click listener bound to one user id that opens PersonDetailNewActivity for that user from the
 * owning ReplyListFragment's activity.
 */
package com.valrara.thin.fragment;

import android.view.View;

import com.valrara.thin.activity.PersonDetailNewActivity;

class UserDetailClickListener implements View.OnClickListener {

    final ReplyListFragment owner;
    final String userId;

    UserDetailClickListener(ReplyListFragment f, String u) {
        owner = f;
        userId = u;
    }

    @Override
    public void onClick(View v) {
        PersonDetailNewActivity.start(owner.activity, userId);
    }
}
