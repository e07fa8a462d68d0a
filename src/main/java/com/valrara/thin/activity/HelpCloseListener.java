/*
 * Click listener that closes the help activity it was built with by calling finish on it.
 */
package com.valrara.thin.activity;

import android.view.View;

class HelpCloseListener implements View.OnClickListener {

    final HelpActivity activity;

    HelpCloseListener(HelpActivity activity) {this.activity = activity;}

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
