/*
 * Debounces phone input for LoginFragment. Each edit that forms a phone number cancels the pending
 * message 1 and posts a new one 500 ms later, so only the last such edit in that window reaches
 * the handler. Other edits, or edits made while handler is null, post nothing.
 */
package com.valrara.thin.fragment;

import android.text.Editable;
import android.text.TextWatcher;

import com.valrara.thin.util.CommonUtils;

class DelayedSearchWatcher implements TextWatcher {
	
	final LoginFragment search;

	DelayedSearchWatcher(LoginFragment search) {
		this.search = search;
	}
	
	@Override
	public void afterTextChanged(Editable arg0) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if(CommonUtils.isPhoneNumber(s.toString()) && search.handler != null) {
			search.handler.removeMessages(1);
			search.handler.sendEmptyMessageDelayed(1, 500);
		}
	}

}
