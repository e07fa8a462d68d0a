/*
 * When the dialog it is attached to is dismissed, it sets result code 1 on the MyApplyActivity it
 * holds and finishes that activity.
 */
package com.valrara.thin.activity;

import android.content.DialogInterface;

class MyApplyDismissListener implements DialogInterface.OnDismissListener {
    final MyApplyActivity activity;

    MyApplyDismissListener(MyApplyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        activity.setResult(1);
        activity.finish();
    }
}
