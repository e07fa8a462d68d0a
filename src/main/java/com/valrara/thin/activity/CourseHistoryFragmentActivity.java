/*
 * Hosts DiagnosisArchiveFragment for the customer named by the id extra, shows a back icon on the
 * left, and picks its title from the changeName flag.
 */
package com.valrara.thin.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.valrara.thin.R;
import com.valrara.thin.fragment.DiagnosisArchiveFragment;

public class CourseHistoryFragmentActivity extends BaseFragmentActivity{

	@Override
	protected Fragment createFragment() {
		return DiagnosisArchiveFragment.newInstance(this.getIntent().getStringExtra("id"));
	}

	@Override
	public String getActivityTitle() {
		// changeName set to true gives the log-history title; otherwise the course-history title
		// is used.
		return getIntent().getBooleanExtra("changeName",false)?"历史日志":"历史课程";
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLeftImage(R.drawable.icon_back);
	}

}
