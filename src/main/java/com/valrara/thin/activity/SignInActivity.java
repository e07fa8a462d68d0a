/*
 * Seven-day sign-in screen. On creation it asks the server for the status of task 60, and the
 * sign-in button submits that same task; each reply goes to a handler object built with this
 * activity. renderWeek splits a total signed count into a week index and the days done in that
 * week. renderDays then paints each of the seven day buttons in one of four looks, based on the
 * day's overall number and whether it is done.
 */
package com.valrara.thin.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valrara.thin.R;
import com.valrara.thin.action.UserManager;
import com.valrara.thin.net.RequestHelper;
import com.valrara.thin.net.callback.JsonCallback;

import java.util.HashMap;

public class SignInActivity extends BaseActivity {

    /**
     * One button per slot of the displayed week, bound in onCreate; renderDays writes the text,
     * colour and background of each.
     */
    private Button day1Button, day2Button, day3Button, day4Button, day5Button, day6Button, day7Button;
    TextView daysText;
    Button signInButton;
    int signedCount = 0;

    /**
     * Both handlers are given this activity when the activity object is constructed, before
     * onCreate runs.
     */
    JsonCallback signInCallback = new SignInResponseHandler(this);

    JsonCallback taskStatusCallback = new SignInStatusHandler(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLeftImage(R.drawable.icon_back);
        // The status request is issued before the day buttons and the sign-in button are looked
        // up.
        loadTaskStatus();

        day1Button = (Button) findViewById(R.id.iv_day1);
        day2Button = (Button) findViewById(R.id.iv_day2);
        day3Button = (Button) findViewById(R.id.iv_day3);
        day4Button = (Button) findViewById(R.id.iv_day4);
        day5Button = (Button) findViewById(R.id.iv_day5);
        day6Button = (Button) findViewById(R.id.iv_day6);
        day7Button = (Button) findViewById(R.id.iv_day7);

        daysText = (TextView) findViewById(R.id.tv_days);
        signInButton = (Button) findViewById(R.id.btn_sign_in);
        // The activity itself is registered as the click listener.
        signInButton.setOnClickListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_sign_in_layout;
    }

    @Override
    public String getTitleText() {
        return "签到";
    }

    /**
     * Splits a total count into full weeks and days into the current week. For example, 10 gives
     * week 1 with 3 days done, so days 8 to 14 are shown with the first three done. A count of 7
     * gives week 1 with 0 done, so a finished week is replaced by the next, empty one.
     */
    void renderWeek(int count) {
        int week = count / 7;
        renderDays(week, count % 7);
    }

    /**
     * 从网络获取签到任务状态
     */
    final void loadTaskStatus() {
        // Sends nothing when no token is stored; task id 60 is fixed, and the reply goes to
        // taskStatusCallback.
        if (!TextUtils.isEmpty(UserManager.getToken())) {
            HashMap<String, String> params = new HashMap<>();
            params.put("token", UserManager.getToken());
            params.put("id", "60");
            RequestHelper.requestJson(this, "https://service.example/thin/api/v1/task/list_task_status.json", params, taskStatusCallback, false);
        }
    }

    /**
     * 签到打卡
     */
    private void submitSignIn() {
        // Same token and task id as the status request, but on the execute endpoint, with the
        // reply going to signInCallback; without a token the click does nothing.
        if (!TextUtils.isEmpty(UserManager.getToken())) {
            HashMap<String, String> params = new HashMap<>();
            params.put("token", UserManager.getToken());
            params.put("id", "60");
            RequestHelper.requestJson(this, "https://service.example/thin/api/v1/task/execute_task.json", params, signInCallback, false);
        }
    }

    @Override
    protected void onOtherClick(View v) {
        super.onOtherClick(v);
        // Only the sign-in button is acted on here; other ids get just the base handling.
        switch (v.getId()) {
            case R.id.btn_sign_in:
                submitSignIn();
                break;
        }
    }

    /**
     * Paints slot i (1 to 7) using its overall day number, offset = weeks * 7 + i. Every overall
     * day divisible by 3 gets the double drawables with blank text, and other days show their
     * number. A slot counts as done when i is at most day.
     */
    private void renderDays(int weeks, int day) {
        int days = 7;
        // weeks is reused as the overall number of the day before this week; for example 2 becomes
        // 14, so the slots show days 15 to 21.
        weeks = weeks * days;
        int offset = weeks + 1;
        // With weeks 1 the offsets run from 8 to 14, and only 9 and 12 take the double look.
        boolean hasDefaultPresent = offset % 3 == 0;
        // Four looks, checked in order: double and done (icon_day_double_yet), double and pending
        // (icon_day_double), numbered and done (icon_day_finish, white), numbered and pending
        // (icon_day_undo, sign_text_color). Because the double check comes first, a double day
        // never shows its number.
        if (hasDefaultPresent && day >= 1) {
            day1Button.setText("");
            day1Button.setTextColor(getResources().getColor(R.color.theme_green));
            day1Button.setBackgroundResource(R.drawable.icon_day_double_yet);
        } else if (hasDefaultPresent) {
            day1Button.setText("");
            day1Button.setTextColor(getResources().getColor(R.color.theme_green));
            day1Button.setBackgroundResource(R.drawable.icon_day_double);
        } else if (day >= 1) {
            day1Button.setText(String.valueOf(offset));
            day1Button.setTextColor(getResources().getColor(R.color.white));
            day1Button.setBackgroundResource(R.drawable.icon_day_finish);
        } else {
            day1Button.setText(String.valueOf(offset));
            day1Button.setTextColor(getResources().getColor(R.color.sign_text_color));
            day1Button.setBackgroundResource(R.drawable.icon_day_undo);
        }

        // Same four-way choice for slot 2; each later block differs only in the added constant and
        // the day threshold.
        offset = weeks + 2;
        hasDefaultPresent = offset % 3 == 0;
        if (hasDefaultPresent && day >= 2) {
            day2Button.setText("");
            day2Button.setTextColor(getResources().getColor(R.color.theme_green));
            day2Button.setBackgroundResource(R.drawable.icon_day_double_yet);
        } else if (hasDefaultPresent) {
            day2Button.setText("");
            day2Button.setTextColor(getResources().getColor(R.color.theme_green));
            day2Button.setBackgroundResource(R.drawable.icon_day_double);
        } else if (day >= 2) {
            day2Button.setText(String.valueOf(offset));
            day2Button.setTextColor(getResources().getColor(R.color.white));
            day2Button.setBackgroundResource(R.drawable.icon_day_finish);
        } else {
            day2Button.setText(String.valueOf(offset));
            day2Button.setTextColor(getResources().getColor(R.color.sign_text_color));
            day2Button.setBackgroundResource(R.drawable.icon_day_undo);
        }

        // Slot 3 is a double day exactly when weeks * 7 is divisible by 3, which means in weeks 0,
        // 3, 6 and so on.
        offset = weeks + 3;
        hasDefaultPresent = offset % 3 == 0;
        if (hasDefaultPresent && day >= 3) {
            day3Button.setText("");
            day3Button.setTextColor(getResources().getColor(R.color.theme_green));
            day3Button.setBackgroundResource(R.drawable.icon_day_double_yet);
        } else if (hasDefaultPresent) {
            day3Button.setText("");
            day3Button.setTextColor(getResources().getColor(R.color.theme_green));
            day3Button.setBackgroundResource(R.drawable.icon_day_double);
        } else if (day >= 3) {
            day3Button.setText(String.valueOf(offset));
            day3Button.setTextColor(getResources().getColor(R.color.white));
            day3Button.setBackgroundResource(R.drawable.icon_day_finish);
        } else {
            day3Button.setText(String.valueOf(offset));
            day3Button.setTextColor(getResources().getColor(R.color.sign_text_color));
            day3Button.setBackgroundResource(R.drawable.icon_day_undo);
        }

        // In week 1 slot 4 is day 11, a numbered day.
        offset = weeks + 4;
        hasDefaultPresent = offset % 3 == 0;
        if (hasDefaultPresent && day >= 4) {
            day4Button.setText("");
            day4Button.setTextColor(getResources().getColor(R.color.theme_green));
            day4Button.setBackgroundResource(R.drawable.icon_day_double_yet);
        } else if (hasDefaultPresent) {
            day4Button.setText("");
            day4Button.setTextColor(getResources().getColor(R.color.theme_green));
            day4Button.setBackgroundResource(R.drawable.icon_day_double);
        } else if (day >= 4) {
            day4Button.setText(String.valueOf(offset));
            day4Button.setTextColor(getResources().getColor(R.color.white));
            day4Button.setBackgroundResource(R.drawable.icon_day_finish);
        } else {
            day4Button.setText(String.valueOf(offset));
            day4Button.setTextColor(getResources().getColor(R.color.sign_text_color));
            day4Button.setBackgroundResource(R.drawable.icon_day_undo);
        }

        // Slot 5 is day 5 in week 0, a numbered day, and day 12 in week 1, a double day.
        offset = weeks + 5;
        hasDefaultPresent = offset % 3 == 0;
        if (hasDefaultPresent && day >= 5) {
            day5Button.setText("");
            day5Button.setTextColor(getResources().getColor(R.color.theme_green));
            day5Button.setBackgroundResource(R.drawable.icon_day_double_yet);
        } else if (hasDefaultPresent) {
            day5Button.setText("");
            day5Button.setTextColor(getResources().getColor(R.color.theme_green));
            day5Button.setBackgroundResource(R.drawable.icon_day_double);
        } else if (day >= 5) {
            day5Button.setText(String.valueOf(offset));
            day5Button.setTextColor(getResources().getColor(R.color.white));
            day5Button.setBackgroundResource(R.drawable.icon_day_finish);
        } else {
            day5Button.setText(String.valueOf(offset));
            day5Button.setTextColor(getResources().getColor(R.color.sign_text_color));
            day5Button.setBackgroundResource(R.drawable.icon_day_undo);
        }

        // In week 0 slot 6 is day 6, which is divisible by 3, so it takes the double look.
        offset = weeks + 6;
        hasDefaultPresent = offset % 3 == 0;
        if (hasDefaultPresent && day >= 6) {
            day6Button.setText("");
            day6Button.setTextColor(getResources().getColor(R.color.theme_green));
            day6Button.setBackgroundResource(R.drawable.icon_day_double_yet);
        } else if (hasDefaultPresent) {
            day6Button.setText("");
            day6Button.setTextColor(getResources().getColor(R.color.theme_green));
            day6Button.setBackgroundResource(R.drawable.icon_day_double);
        } else if (day >= 6) {
            day6Button.setText(String.valueOf(offset));
            day6Button.setTextColor(getResources().getColor(R.color.white));
            day6Button.setBackgroundResource(R.drawable.icon_day_finish);
        } else {
            day6Button.setText(String.valueOf(offset));
            day6Button.setTextColor(getResources().getColor(R.color.sign_text_color));
            day6Button.setBackgroundResource(R.drawable.icon_day_undo);
        }

        // In week 0 slot 7 shows 7, which is not divisible by 3, so it takes one of the numbered
        // looks.
        offset = weeks + 7;
        hasDefaultPresent = offset % 3 == 0;
        if (hasDefaultPresent && day >= 7) {
            day7Button.setText("");
            day7Button.setTextColor(getResources().getColor(R.color.theme_green));
            day7Button.setBackgroundResource(R.drawable.icon_day_double_yet);
        } else if (hasDefaultPresent) {
            day7Button.setText("");
            day7Button.setTextColor(getResources().getColor(R.color.theme_green));
            day7Button.setBackgroundResource(R.drawable.icon_day_double);
        } else if (day >= 7) {
            day7Button.setText(String.valueOf(offset));
            day7Button.setTextColor(getResources().getColor(R.color.white));
            day7Button.setBackgroundResource(R.drawable.icon_day_finish);
        } else {
            day7Button.setText(String.valueOf(offset));
            day7Button.setTextColor(getResources().getColor(R.color.sign_text_color));
            day7Button.setBackgroundResource(R.drawable.icon_day_undo);
        }
    }
}
