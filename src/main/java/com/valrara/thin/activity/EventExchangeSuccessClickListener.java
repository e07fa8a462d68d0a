/*
 * Closes the exchange success dialog and finishes the event item screen with result code 612 and a
 * "success" extra for the caller to read. It reaches the activity through the response listener's
 * field.
 */
package com.valrara.thin.activity;

import android.content.DialogInterface;
import android.content.Intent;

class EventExchangeSuccessClickListener
        implements DialogInterface.OnClickListener {
    final EventExchangeResponseListener listener;

    EventExchangeSuccessClickListener(EventExchangeResponseListener eventExchangeResponseListener) {
        this.listener = eventExchangeResponseListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        this.listener.activity.setResult(612, new Intent().putExtra("success", "success"));
        this.listener.activity.finish();
    }
}
