/*
 * Dialog button listener that always dismisses the dialog and, for any button except the negative
 * one, finishes the activity hosting the given TestReportFragment.
 */
package com.valrara.thin.fragment;

import android.content.DialogInterface;

class ConfirmClickListener implements DialogInterface.OnClickListener {

    final TestReportFragment fragment;

    ConfirmClickListener(TestReportFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if(which != DialogInterface.BUTTON_NEGATIVE)
            fragment.getActivity().finish();
    }
}
