package com.valrara.thin.fragment;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.TextView;

/**
 * Checks the nickname when the keyboard's action key is pressed in RegisterFragment's nickname field.
 */
class NicknameEditorListener implements TextView.OnEditorActionListener {

	final RegisterFragment fragment;

	NicknameEditorListener(RegisterFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		String nickname = v.getText().toString().trim();
		if (!TextUtils.isEmpty(nickname)) {
			fragment.checkNickname(nickname);
		}
		return false;
	}
}
