/*
 * Touch listener that, when the finger lifts, hides the activity's fragment container if there is
 * one and clears the check state of inputGroup.
 */
package com.valrara.thin.activity;

import android.view.MotionEvent;
import android.view.View;

class PublicQuestionTouchListener implements View.OnTouchListener {

    final PublicQuestionActivity activity;

    PublicQuestionTouchListener(PublicQuestionActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (activity.fragmentContainer != null) {
                activity.fragmentContainer.setVisibility(View.GONE);
            }
            activity.inputGroup.clearCheck();
        }
        // Returning false leaves the event unconsumed, so the touched view still handles it as
        // usual.
        return false;
    }
}
