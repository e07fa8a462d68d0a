/*
 * Turns typing into delayed searches. Each change stores the trimmed text as the fragment's
 * keyword; if it is non-empty, any pending message 1 on searchHandler is replaced by a new one, so
 * a burst of keystrokes leaves only one pending. Clearing the text cancels the pending message and
 * empties the stored results.
 */
package com.valrara.thin.fragment;

import android.text.Editable;
import android.text.TextWatcher;

class SearchTextWatcher implements TextWatcher {

	final SearchFragment fragment;

	SearchTextWatcher(SearchFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		fragment.keyword = s.toString().trim();
		if (fragment.keyword.length() > 0) {
			// search one second after the last keystroke
			fragment.searchHandler.removeMessages(1);
			fragment.searchHandler.sendEmptyMessageDelayed(1, 1000);
		} else {
			fragment.searchHandler.removeMessages(1);
			fragment.resetAndSearch("");
		}
	}

}
