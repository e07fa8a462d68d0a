/*
 * Passes every touch on the view to PeriodActivity's gesture detector. The event counts as
 * consumed only when the detector returns true.
 */
package com.valrara.thin.activity;

import android.view.MotionEvent;
import android.view.View;

class PeriodTouchListener implements View.OnTouchListener {
    final PeriodActivity activity;

    PeriodTouchListener(PeriodActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return this.activity.gestureDetector.onTouchEvent(event);
    }
}
