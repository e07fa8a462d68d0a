/*
 * Handles the buttons of a dialog that offers two customers, each tied to a radio button, as
 * recipients for a log entry. The positive button only dismisses the dialog. Any other button,
 * when a radio is checked, sends the chosen customer a message built from the log's creation date
 * and id. After 600 ms it opens either the appointment detail (customer type 1) or the chat screen
 * for that customer.
 */
package com.valrara.thin.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.widget.RadioButton;

import com.valrara.thin.model.Customer;
import com.valrara.thin.util.CommonUtils;

import java.text.SimpleDateFormat;

class SendLogClickListener implements DialogInterface.OnClickListener {
    final LogPreferenceActivity activity;
    final RadioButton firstRadio;
    final Customer firstCustomer;
    final Customer secondCustomer;
    final RadioButton secondRadio;

    SendLogClickListener(LogPreferenceActivity activity, RadioButton firstRadio, RadioButton secondRadio, Customer firstCustomer, Customer secondCustomer) {
        this.activity = activity;
        this.firstRadio = firstRadio;
        this.secondRadio = secondRadio;
        this.firstCustomer = firstCustomer;
        this.secondCustomer = secondCustomer;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            dialog.dismiss();
        } else if (this.firstRadio.isChecked() || this.secondRadio.isChecked()) {
            // Reached only for a non-positive button with a radio checked; if both are checked,
            // the first radio wins.
            String dateTitle;
            final Customer customer;
            if (this.firstRadio.isChecked()) {
                customer = this.firstCustomer;
            } else {
                customer = this.secondCustomer;
            }
            // createdAt is converted with CommonUtils.toLong and formatted with the year-month-day
            // pattern, then placed on the line above the fixed message text.
            dateTitle = new SimpleDateFormat("yyyy年MM月dd日").format(Long.valueOf(CommonUtils.toLong(this.activity.createdAt)));
            this.activity.sendMessage(this.activity.buildRongMessage(dateTitle + "\n随诊日志,点击查看", customer, this.activity.logId));
            // The screen switch runs 600 ms after sending, on a Handler bound to the calling
            // thread's looper; customer is final so the Runnable can read it.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    Intent intent;
                    // Type 1 opens the appointment by data.id. All other types open ChatActivity
                    // with the customer, "log_message" as from, and data.patient_id as hid.
                    if (customer.type == 1) {
                        intent = new Intent(SendLogClickListener.this.activity, AppointmentDetailActivity.class);
                        intent.putExtra(AppointmentDetailActivity.APPOINTMENT_ID, customer.data.id);
                        SendLogClickListener.this.activity.startActivity(intent);
                        return;
                    }
                    intent = new Intent(SendLogClickListener.this.activity, ChatActivity.class);
                    intent.putExtra("customer", customer);
                    intent.putExtra("from", "log_message");
                    intent.putExtra("hid", customer.data.patient_id);
                    SendLogClickListener.this.activity.startActivity(intent);
                }
            }, 600);
        }
    }
}
