/*
 * Runnable that calls uploadPendingMedia on the activity behind the given JavaScript interface.
 */
package com.valrara.thin.activity;

class WebViewLogRefreshRunnable implements Runnable {
		
		final WebViewLogActivity.RecordJsInterface host;
		
		WebViewLogRefreshRunnable(WebViewLogActivity.RecordJsInterface host) {
			this.host = host;
		}
		
		@Override
		public void run() {
			host.activity.uploadPendingMedia();
		}
	}
