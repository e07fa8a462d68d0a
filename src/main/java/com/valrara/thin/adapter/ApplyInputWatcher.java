/*
 * Copies text typed into one field of a competition apply form into the adapter's inputMap under
 * this watcher's key, on every change.
 */
package com.valrara.thin.adapter;

import android.text.Editable;
import android.text.TextWatcher;

class ApplyInputWatcher implements TextWatcher {

	final CompetitionApplyAdapter adapter;
	final String key;
	
	ApplyInputWatcher(CompetitionApplyAdapter adapter, String key) {
		this.adapter = adapter;
		this.key = key;
	}
	
	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		String value = String.valueOf(s);
		// Blank or whitespace-only text is not stored, so an earlier value for the key stays in
		// the map. Non-blank text is stored untrimmed.
		if (value.trim().length() > 0) {
			adapter.inputMap.put(key, String.valueOf(s));
		}
	}

}
