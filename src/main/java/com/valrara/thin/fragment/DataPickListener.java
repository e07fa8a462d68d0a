/*
 * Dialog callback that writes the first picked value, datas[0], into RegisterFragment's height
 * text and ignores the rest.
 */
package com.valrara.thin.fragment;

import android.content.DialogInterface;

import com.valrara.thin.widget.ChooseDataDialog;

class DataPickListener implements ChooseDataDialog.OnClickListener {
    final RegisterFragment fragment;

    DataPickListener(RegisterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, String[] datas) {
        this.fragment.heightText.setText(datas[0]);
    }
}
