/*
 * Passes each non-empty change of the watched text to RegisterFragment.checkNickname. Clearing the
 * field triggers no check, and the before and after hooks do nothing.
 */
package com.valrara.thin.fragment;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

class ContactSearchWatcher implements TextWatcher {

	final RegisterFragment contact;

	ContactSearchWatcher(RegisterFragment contact) {
		this.contact = contact;
	}

	@Override
	public void afterTextChanged(Editable arg0) {
	}

	@Override
	public void beforeTextChanged(CharSequence s
			, int start
			, int before
			, int count) {
	}

	@Override
	public void onTextChanged(CharSequence s
			, int start
			, int before
			, int count) {
		if(!TextUtils.isEmpty(s)) {
	    	contact.checkNickname(s.toString());
	    }
	}

}
