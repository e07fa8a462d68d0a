/*
 * Takes the choice dialog's result and updates the activity's selected age and its text.
 */
package com.valrara.thin.activity;

import android.content.DialogInterface;
import android.text.TextUtils;

import com.valrara.thin.widget.ChooseDataDialog;

class MyApplyChooseListener implements ChooseDataDialog.OnClickListener {
    final MyApplyActivity activity;

    MyApplyChooseListener(final MyApplyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final String[] strings) {
        // Only the first value is used. TextUtils.equals handles a null selectedAge, so an
        // unchanged choice skips the update.
        if (!TextUtils.equals(this.activity.selectedAge, strings[0])) {
            this.activity.selectedAge = strings[0];
            this.activity.ageText.setText(this.activity.selectedAge);
        }
    }
}
