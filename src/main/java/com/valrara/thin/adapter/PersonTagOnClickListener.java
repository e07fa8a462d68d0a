/*
 * On click, reads the view's tag as a String user id and starts the person detail screen with the
 * owning GroupDetailAdapter's context.
 */
package com.valrara.thin.adapter;

import android.view.View;

import com.valrara.thin.activity.PersonDetailNewActivity;

/**
 * @Description:人物点击
 */
/*package*/class PersonTagOnClickListener implements View.OnClickListener {

    final GroupDetailAdapter owner;

    /*package*/PersonTagOnClickListener(GroupDetailAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        String user_id = (String) v.getTag();

        PersonDetailNewActivity.start(owner.context, user_id);
    }

}
