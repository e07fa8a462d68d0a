/*
 * Shows one archived course for a customer, identified by the id and archiveId extras. onCreate
 * binds the views and starts three JSON requests, for the archive detail, the weight-loss data and
 * the follow-up list. Each request is answered by a callback built with this activity, and the
 * package-private fields such as agreementStatus are where those callbacks can write their
 * results. Clicks open the weight-loss agreement, the log preferences or the course history for
 * the same customer.
 */
package com.valrara.thin.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrara.thin.R;
import com.valrara.thin.adapter.DiagnosisGridAdapter;
import com.valrara.thin.model.BodyData;
import com.valrara.thin.net.RequestHelper;
import com.valrara.thin.provider.ThinContract;
import com.valrara.thin.widget.BodyDataChartView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CourseDetailActivity extends BaseActivity {

	TextView protocolText;
	BodyDataChartView dataChart;
	private GridView gridView; 				// 历史档案
	private DiagnosisGridAdapter historyAdapter;
	private int pageIndex = 0;

	private String archiveId;		//档案 id

	TextView lossWeightText;
	private LinearLayout contentLayout;

	// 数据
	String customerId;
	String agreementId;
	ArrayList<BodyData> bodyDataList;
	/**
	 * Decides whether the agreement screen opens for editing (value 4) or read-only.
	 */
	int agreementStatus;
	int archiveStatus;
	TextView notCompleteText;
	TextView unitText;
	TextView courseNameText;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLeftImage(R.drawable.icon_back);
		customerId = getIntent().getStringExtra("id");
		archiveId= getIntent().getStringExtra("archiveId");
		RelativeLayout relMessageFiles=(RelativeLayout) findViewById(R.id.personal_files);
		relMessageFiles.setOnClickListener(this);
		findViewById(R.id.personal_send_protocol).setOnClickListener(this);
		notCompleteText=(TextView) findViewById(R.id.tv_not_complete);
		courseNameText=(TextView) findViewById(R.id.tv_course_name);
		lossWeightText=(TextView) findViewById(R.id.tv_course_loss_weight);
		contentLayout=(LinearLayout) findViewById(R.id.ll_course);
		protocolText = (TextView) findViewById(R.id.tv_personal_send_protocol);
		dataChart = (BodyDataChartView) findViewById(R.id.body_data);
		unitText=(TextView) findViewById(R.id.tv_unit);
		gridView = (GridView) findViewById(R.id.community_grid_group);
		loadArchiveDetail();
		loadLossWeight();
		loadFollowList();
		relMessageFiles.setVisibility(View.GONE);

	}
	
	/**
	 * 读取历史顾客档案
	 */
	final void loadHistory() {
		// Queries the local diagnosis provider for this customer with type 123 and binds the
		// cursor to the grid adapter. The cursor stays open for the adapter and is closed here
		// only when the query or the binding throws.
		Cursor cursor = null;
		try {
			cursor = getContentResolver().query(ThinContract.Diagnosis.contentUri, null, "customer_id = ? AND type = ? ", new String[] { customerId + "", "123" }, null);
			historyAdapter = new DiagnosisGridAdapter(this, null);
			historyAdapter.changeCursor(cursor);
			gridView.setAdapter(historyAdapter);
		} catch (Exception e) {
			e.printStackTrace();
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * 从网络加载数据
	 */
	private void loadArchiveDetail(){
		// All three loaders send the same customer_id and archive_id pair and differ only in
		// endpoint and callback.
		Map<String, String> params = new HashMap<>();
		params.put("customer_id", customerId);
		params.put("archive_id", archiveId);
		RequestHelper.requestJson(this, "http://api.example/thin/api/v1/diagnosis/archive_detail", params, new CourseDetailResponseCallback(this), false);

	}

	private void loadFollowList() {
		Map<String, String> params = new HashMap<>();
		params.put("customer_id", customerId);
		params.put("archive_id", archiveId);
		RequestHelper.requestJson(this, "http://api.example/thin/api/v1/diagnosis/archive_follow_list", params, new CourseContentSaveListener(this), false);
	}

	private void loadLossWeight() {
		Map<String, String> params = new HashMap<>();
		params.put("customer_id", customerId);
		params.put("archive_id", archiveId);
		RequestHelper.requestJson(this, "http://api.example/thin/api/v1/diagnosis/archive_loss_weight", params, new CourseBodyDataListener(this), false);
	}
	
	@Override
	protected void onRightClick(View v) {
		// The right title button opens the course history list for this customer.
		startActivity(new Intent(this,CourseHistoryFragmentActivity.class).putExtra("id",customerId));
	}
	
	@Override
	protected void onOtherClick(View v) {
		switch (v.getId()) {
			case R.id.personal_files:
				// Opens the log preferences in check mode with type 0 for this customer and
				// archive.
				startActivity(new Intent(this,LogPreferenceActivity.class).putExtra("type", 0).putExtra("userId", customerId).putExtra("agreenmentId", archiveId).putExtra("check", true));
				return;
			case R.id.personal_send_protocol:
				// Status 4 opens the agreement for editing; every other status adds read_mode so
				// the agreement opens read-only.
				if(agreementStatus==4){
					startActivity(new Intent(this,LoseWeightAgreementActivity.class).putExtra("id",customerId).putExtra("agreement_id", agreementId).putExtra("archive_id", archiveId));
				}else{
					startActivity(new Intent(this,LoseWeightAgreementActivity.class).putExtra("id",customerId).putExtra("agreement_id", agreementId).putExtra("archive_id", archiveId).putExtra("read_mode", true));
				}
				return;
		}
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_course_detail_layout;
	}

	@Override
	public String getTitleText() {
		return "历史日志详情";
	}

	@Override
	protected void onDestroy() {
		// The cursor is detached from the adapter before super.onDestroy runs.
		if (historyAdapter != null) {
			historyAdapter.changeCursor(null);
		}
		super.onDestroy();
	}
}
