/*
 * Package-private Runnable that calls Logger.flush() each time it runs.
 */
package com.valrara.thin.util;

final class DelegateRunnable implements Runnable {
	@Override
	public void run() {
		Logger.flush();
	}
}
