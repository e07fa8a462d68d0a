/*
 * Shows the system notification list by hosting a NotifyListFragment under a back icon.
 */
package com.valrara.thin.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.valrara.thin.R;
import com.valrara.thin.fragment.NotifyListFragment;

/**系统通知
 */
public class SystemNotifyActivity extends BaseFragmentActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLeftImage(R.drawable.icon_back);
	}
	@Override
	protected Fragment createFragment() {
		// Returns a fresh NotifyListFragment on every call.
		return NotifyListFragment.newInstance();
	}
	@Override
	public String getActivityTitle() {
		return "系统通知";
	}
}
