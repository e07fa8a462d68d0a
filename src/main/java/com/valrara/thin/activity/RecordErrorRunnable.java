/*
 * Calls the page's JavaScript start_record_error with a fixed message. WebView.loadUrl must run on
 * the WebView's thread, so this runnable has to be posted there.
 */
package com.valrara.thin.activity;

class RecordErrorRunnable implements Runnable {
		
		final WebViewLogActivity.RecordJsInterface host;
		
		RecordErrorRunnable(WebViewLogActivity.RecordJsInterface host) {
			this.host = host;
		}
		
		@Override
		public void run() {
			host.activity.webView.loadUrl("javascript:start_record_error('录音太短')");
		}
	}
