/*
 * Writes a weight chosen in the two-column picker into the agreement form when the dialog's
 * positive button is pressed. The constructor's type selects the target field.
 */
package com.valrara.thin.activity;

import android.content.DialogInterface;
import android.text.TextUtils;

class LoseWeightPickerClickListener
        implements DialogInterface.OnClickListener {
    final LoseWeightAgreementActivity activity;
    final int type;

    LoseWeightPickerClickListener(LoseWeightAgreementActivity activity, int type) {
        this.activity = activity;
        this.type = type;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // -1 is the positive button
        if (which == DialogInterface.BUTTON_POSITIVE) {
            // The two selected indexes form the whole and decimal parts, so indexes 60 and 5 give
            // "60.5".
            String value1 = String.valueOf(this.activity.weightPicker.getSelectedIndex1());
            String value2 = String.valueOf(this.activity.weightPicker.getSelectedIndex2());
            // String.valueOf of an int is never empty, so this check passes whenever the positive
            // button is pressed.
            if ((!TextUtils.isEmpty(value1)) && (!TextUtils.isEmpty(value2))) {
                // Type 1 fills the original weight; any other type fills the target weight.
                if (this.type == 1) {
                    this.activity.originalWeightView.setText(value1 + "." + value2);
                } else
                    this.activity.targetWeightView.setText(value1 + "." + value2);
            }
        }
    }
}
