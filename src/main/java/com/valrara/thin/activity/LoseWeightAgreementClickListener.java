/*
 * Click handler that opens the activity's signature dialog, whichever view it is attached to.
 */
package com.valrara.thin.activity;

import android.view.View;

class LoseWeightAgreementClickListener implements View.OnClickListener {
	
	final LoseWeightAgreementActivity activity;
	
	LoseWeightAgreementClickListener(LoseWeightAgreementActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.showSignDialog();
	}
}
