/*
 * Hosts the postil reply list for the log given by the log_id extra. When is_show is set, it
 * offers a right-hand action that opens that log in LogPreferenceActivity.
 */
package com.valrara.thin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.valrara.thin.R;
import com.valrara.thin.fragment.BaseListFragment;
import com.valrara.thin.fragment.PostilReplyFragment;

public class StaffReplyActivity extends BaseFragmentActivity {
	private String logId;
	private String customerId;
	private BaseListFragment replyFragment;

	@Override
	protected Fragment createFragment() {
		// The ids are kept in fields because onRightClick reads them later.
		logId = getIntent().getStringExtra("log_id");
		customerId = getIntent().getStringExtra("customer_id");
        boolean isShow = getIntent().getBooleanExtra("is_show",false);
		// Without a log id the screen closes at once and no fragment is created.
		if(TextUtils.isEmpty(logId)) {
			finish();
			return null;
		}
        if (isShow){
            setRightText("查看随诊");
        }
        replyFragment = PostilReplyFragment.newInstance(logId);
		return replyFragment;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are passed on to the reply fragment, which is null when createFragment bailed
		// out early.
		if(replyFragment != null) {
			replyFragment.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLeftImage(R.drawable.icon_back);
	}

	
	@Override
	public String getActivityTitle() {
		return "批注";
	}

	@Override
	protected void onRightClick(View view) {
		super.onRightClick(view);
		if(!TextUtils.isEmpty(logId)) {
			// Opens the log as type 1 for the stored customer, with check set to false.
			startActivity(new Intent(this, LogPreferenceActivity.class).putExtra("type",1).putExtra("userId", customerId).putExtra("logId", logId).putExtra("check", false));
		}		
	}
}
