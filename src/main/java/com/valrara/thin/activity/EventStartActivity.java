/*
 * Shows the contest start page. On creation it requests the activity info with the user's token
 * and hands the response to EventStartCallback, which receives this activity and its views. The
 * join button opens EventJoinActivity.
 */
package com.valrara.thin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valrara.thin.R;
import com.valrara.thin.action.UserManager;
import com.valrara.thin.net.RequestHelper;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 减肥大赛首页: 显示报名时间, 报名按钮进入报名表; 已参加则转到 EventActivity (EventStartCallback).
 */
public class EventStartActivity extends BaseActivity {

    /**
     * These fields are package-private so EventStartCallback, in the same package, can use them.
     */
    int ruleType;
    Button scanButton;
    TextView timeView;
    TextView timeTagView;
    /**
     * Formats as a four-digit year, two-digit month and two-digit day, separated by dots.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd", Locale.CHINA);

    @Override
    public int getLayoutId() {
        return R.layout.activity_event_start_layout;
    }

    @Override
    public String getTitleText() {
        return "减肥PK大赛";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLeftImage(R.drawable.icon_back);
        scanButton = (Button) findViewById(R.id.btn_join);
        timeView = (TextView) findViewById(R.id.tv_time);
        timeTagView = (TextView) findViewById(R.id.tv_time_tag);
        // The join button uses this activity as its listener, so base onClick routes it to
        // onOtherClick.
        scanButton.setOnClickListener(this);

        Map<String, String> params = new HashMap<>();
        params.put("token", UserManager.getToken());
        RequestHelper.requestJson(this, "https://api.example/thin/api/v1/activity/activity_info", params, new EventStartCallback(this), false);
    }

    @Override
    protected void onOtherClick(View v) {
        if (v.getId() == R.id.btn_join) {
            startActivity(new Intent(this, EventJoinActivity.class));
        }
    }
}
