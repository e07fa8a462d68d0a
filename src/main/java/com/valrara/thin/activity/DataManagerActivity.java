/*
 * Hosts DataManagerFragment for the customer in the id extra, with an empty title and the base
 * class's default setup.
 */
package com.valrara.thin.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.valrara.thin.fragment.DataManagerFragment;

public class DataManagerActivity extends BaseFragmentActivity{

	@Override
	protected Fragment createFragment() {
		return DataManagerFragment.newInstance(getIntent().getStringExtra("id"));
	}

	@Override
	public String getActivityTitle() {
		return "";
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
