/*
 * A click listener that closes the given SampleActivity, whichever view it is attached to.
 */
package com.valrara.thin.activity;

import android.view.View;

class SampleCloseListener implements View.OnClickListener {
    final SampleActivity activity;

    SampleCloseListener(SampleActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
