/*
 * Opens the person detail screen for the user id stored as the clicked view's String tag, using
 * the context of the owning GroupDetailAdapter.
 */
package com.valrara.thin.adapter;

import android.view.View;

import com.valrara.thin.activity.PersonDetailNewActivity;

/**
 * @Description:人物点击
 */
/*package*/class PersonTagClickListener implements View.OnClickListener {

    final GroupDetailAdapter owner;

    /*package*/PersonTagClickListener(GroupDetailAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        String user_id = (String) v.getTag();

        PersonDetailNewActivity.start(owner.context, user_id);
    }

}
