/*
 * Volley error listener for LoseWeightAgreementActivity whose handler is empty. Request errors
 * there therefore produce no message and no state change.
 */
package com.valrara.thin.activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class LoseWeightErrorListener implements Response.ErrorListener {
		
		final LoseWeightAgreementActivity activity;
		
		LoseWeightErrorListener(LoseWeightAgreementActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onErrorResponse(VolleyError error) {
		}
	}
