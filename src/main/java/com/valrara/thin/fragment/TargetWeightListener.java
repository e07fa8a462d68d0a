/*
 * Joins the two columns picked in the target weight dialog as whole part, ".", decimal digit, e.g.
 * "65" and "3" give "65.3", and writes the result into RegisterFragment's targetWeightText.
 */
package com.valrara.thin.fragment;

import android.content.DialogInterface;

import com.valrara.thin.widget.ChooseDataDialog;

class TargetWeightListener implements ChooseDataDialog.OnClickListener {

	final RegisterFragment fragment;

	TargetWeightListener(RegisterFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, String[] data) {
		String tw = data[0] + "." + data[1];
		fragment.targetWeightText.setText(tw);
	}
}
