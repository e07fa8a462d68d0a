/*
 * Callback receiving an integer response code and a map of error messages.
 */
package com.valrara.thin.callback;

import java.util.Map;

public interface ResponseCallback {

	public void onResult(int responseCode, Map<String, String> errorMsg);
}
