/*
 * Starts a LoginFragment.AvatarLoadTask for the current phone text on any message, whatever its
 * what value. A NullPointerException while doing so is printed and dropped.
 */
package com.valrara.thin.fragment;

import android.os.Handler;
import android.os.Message;

class SearchHandler extends Handler {

	final LoginFragment search;

	SearchHandler(LoginFragment search) {
		this.search = search;
	}

	@Override
	public void handleMessage(Message msg) {
		try{
			new LoginFragment.AvatarLoadTask(search, search.phoneEdit.getText().toString()).execute();
		}catch(NullPointerException e){
			e.printStackTrace();
		}
	}

}
