/*
 * Callback invoked with a MyPreference, a which string and a new value.
 */
package com.valrara.thin.callback;

import com.valrara.thin.widget.MyPreference;

public interface PreferenceListener {
	public void onPreferenceChanged(MyPreference preference, String which, String value);
}
