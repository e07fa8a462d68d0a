/*
 * Shows the appointment detail layout under a titled bar with a back arrow.
 */
package com.valrara.thin.activity;

import android.os.Bundle;

import com.valrara.thin.R;

/**
 * 预约详情, 由随诊日志发送给预约顾客后打开 (extra APPOINTMENT_ID).
 */
public class AppointmentDetailActivity extends BaseActivity {

    /**
     * Intent key for the appointment id. This class does not read it.
     */
    public static final String APPOINTMENT_ID = "appointment_id";

    @Override
    public int getLayoutId() {
        return R.layout.activity_appointment_detail_layout;
    }

    @Override
    public String getTitleText() {
        return "预约详情";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must follow super.onCreate, because the title bar views are looked up there.
        setLeftImage(R.drawable.icon_back);
    }
}
