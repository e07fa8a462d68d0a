/*
 * Sleeps for 30000 ms, then sends a message with what=1 to the activity's timerHandler. An
 * interrupt skips the message. Because it blocks its thread, it belongs off the UI thread.
 */
package com.valrara.thin.activity;

import android.os.Message;

class ProgressTimeoutRunnable implements Runnable {
		
		final WebViewLogActivity.PageLoadWebViewClient host;
		
		ProgressTimeoutRunnable(WebViewLogActivity.PageLoadWebViewClient host) {
			this.host = host;
		}
		
		@Override
		public void run() {
			try {
				Thread.sleep(30*1000);
				Message msg = new Message();
				msg.what = 1;
				host.activity.timerHandler.sendMessage(msg);
			}
			catch(Exception e) {}
		}
	}
