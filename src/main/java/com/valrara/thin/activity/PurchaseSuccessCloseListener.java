/*
 * Click listener that finishes the purchase success activity it was given, closing that screen.
 */
package com.valrara.thin.activity;

import android.view.View;

class PurchaseSuccessCloseListener implements View.OnClickListener {
    final PurchaseSuccessActivity activity;

    PurchaseSuccessCloseListener(PurchaseSuccessActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
