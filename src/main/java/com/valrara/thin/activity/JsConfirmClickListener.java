/*
 * Dialog button handler that answers a pending JavaScript dialog by calling confirm on its
 * JsResult. This lets the page's script continue as if the user had accepted.
 */
package com.valrara.thin.activity;

import android.content.DialogInterface;
import android.webkit.JsResult;

class JsConfirmClickListener implements DialogInterface.OnClickListener {
		
		final WebViewLogActivity.AlertWebChromeClient host;
		final JsResult result;
		
		JsConfirmClickListener(WebViewLogActivity.AlertWebChromeClient host, JsResult result) {
			this.host = host;
			this.result = result;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			result.confirm();
		}
		
	}
