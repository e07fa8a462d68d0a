/*
 * Hosts a TestReportFragment for the apply_id and product_id extras in a layout without a title
 * bar, and passes activity results and back presses on to that fragment.
 */
package com.valrara.thin.activity;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.valrara.thin.R;
import com.valrara.thin.fragment.BaseListFragment;
import com.valrara.thin.fragment.TestReportFragment;

/**测试单
 */
public class TestReportActivity extends BaseFragmentActivity{
	private BaseListFragment reportFragment;

	@Override
	protected Fragment createFragment() {
		reportFragment = TestReportFragment.newInstance(getIntent().getStringExtra("apply_id"),getIntent().getStringExtra("product_id"));
		return reportFragment;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results reach the fragment after the base class has handled them.
		if(reportFragment != null) {
			reportFragment.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	public String getActivityTitle() {
		return null;
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed is not called, so leaving the screen is left to the fragment's
		// confirmExit.
		if(reportFragment != null) {
			((TestReportFragment)reportFragment).confirmExit();
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.base_activity_fragment_no_title_layout;
	}

	@Override
	public void onClick(View v) {

	}
}
