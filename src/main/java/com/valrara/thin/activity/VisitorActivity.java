/*
 * Hosts MainFragment in one of two app-wide modes kept in ThinApp static flags. Without the isSign
 * extra, as start() launches it, visitor mode is set and the user is marked unbound. With the
 * extra, check-in mode is set using the groupId extra. onDestroy deletes weight rows whose
 * weight_user_id is -1 and clears whichever mode was active.
 */
package com.valrara.thin.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.valrara.thin.ThinApp;
import com.valrara.thin.fragment.MainFragment;
import com.valrara.thin.provider.ThinContract;

public class VisitorActivity extends BaseFragmentActivity {

	@Override
	protected Fragment createFragment() {
		return MainFragment.newInstance();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!getIntent().getBooleanExtra("isSign", false)) {
			ThinApp.fenvatiaUserBound = false;
			ThinApp.visitorMode = true;
		} else {
			ThinApp.groupId = getIntent().getStringExtra("groupId");
			ThinApp.checkInMode = true;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// A failed delete is only printed, so the mode flags below are still reset.
			getContentResolver().delete(ThinContract.Weight.contentUri, "weight_user_id=?", new String[]{"-1"});
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (!ThinApp.checkInMode) {
			ThinApp.visitorMode = false;
			ThinApp.fenvatiaUserBound = false;
		} else {
			ThinApp.checkInMode = false;
		}
	}

	@Override
	public String getActivityTitle() {
		return "";
	}

	public static void start(Context context) {
		Intent intent = new Intent(context, VisitorActivity.class);
		context.startActivity(intent);
	}
}
