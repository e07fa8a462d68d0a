/*
 * For any button, this reports result code 1 to the caller, dismisses the dialog and closes the
 * activity.
 */
package com.valrara.thin.activity;

import android.content.DialogInterface;

class MyApplyExitListener implements DialogInterface.OnClickListener {
    final MyApplyActivity activity;

    MyApplyExitListener(final MyApplyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // The result is set before finish so the caller receives it.
        this.activity.setResult(1);
        dialog.dismiss();
        this.activity.finish();
    }
}
