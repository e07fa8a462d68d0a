/*
 * Opens the person detail screen for the clicked view's String tag as user id, started from the
 * owning SelectionDetailAdapter's context.
 */
package com.valrara.thin.adapter;

import android.view.View;

import com.valrara.thin.activity.PersonDetailNewActivity;

/**
 * @Description:人物点击
 */
/*package*/class PersonTagClickListener2 implements View.OnClickListener {

    final SelectionDetailAdapter owner;

    /*package*/PersonTagClickListener2(SelectionDetailAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        String user_id = (String) v.getTag();

        PersonDetailNewActivity.start(owner.context, user_id);
    }

}
