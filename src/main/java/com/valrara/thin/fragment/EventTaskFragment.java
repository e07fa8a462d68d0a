/*
 * Shows the user's progress in an event that involves weight uploads: a header with day counts,
 * current weight, points and an upload button, above a list of task rows. requestData sends the
 * user's token. handleResponse fills the header directly, stores underwayDay, integral, eventTime
 * and activityEnded, and bulk-inserts each "task" entry as an EventProcess row with event_id 2.
 * createCursorLoader selects those rows for EventDetailAdapter. Clicks and the QR-scan result read
 * the fields written by the last response, so before any response arrives they see the defaults:
 * eventTime -1, activityEnded false and zero counts.
 */
package com.valrara.thin.fragment;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.valrara.thin.R;
import com.valrara.thin.action.UserManager;
import com.valrara.thin.activity.EventJoin3Activity;
import com.valrara.thin.activity.EventPointShopActivity;
import com.valrara.thin.activity.WebViewActivity;
import com.valrara.thin.adapter.EventDetailAdapter;
import com.valrara.thin.net.RequestHelper;
import com.valrara.thin.provider.ThinContract;
import com.valrara.thin.util.ToastUtil;
import com.valrara.thin.zxing.activity.CaptureActivity;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventTaskFragment extends BaseListFragment {

    /**
     * Buttons from the header. Their text and enabled state are rewritten by every response.
     */
    private Button changeButton, uploadWeightButton;
    /**
     * Header text views. They are null until initViews2 runs, which is why handleResponse checks
     * them before use.
     */
    private TextView underwayDayText, distanceDayText, resultDayText, weightText, currentDayText, currentPointText, ruleText, doneResultText, doneTitleText;

    /**
     * underwayDay is sent as the "day" extra and integral as the shop's "point" extra. eventTime
     * chooses which rules page opens; it stays -1 until a response arrives, so the rules link does
     * nothing before then.
     */
    private int underwayDay, integral, eventTime = -1;

    /**
     * Set true only when the event has ended and the user has not yet uploaded a final weight. It
     * makes the upload button go through a QR scan first.
     */
    private boolean activityEnded = false;

    /**
     * Created in initViews2 with a month/day pattern in the default locale and time zone.
     */
    private SimpleDateFormat dateFormat;

    private LinearLayout processingLayout, doneLayout, doneDetailLayout, processingDetailLayout;

    /**
     * The name becomes the fragment's string argument.
     */
    public static BaseListFragment newInstance(String name) {
        EventTaskFragment fragment = new EventTaskFragment();
        newInstance(21, name, R.layout.fragment_event_with_title, fragment);
        return fragment;
    }

    @Override
    protected void bindData(int position, Cursor cursor) {

    }

    @Override
    protected void requestData() {
        Map<String, String> params = new HashMap<>();
        params.put("token", UserManager.getToken());
        params.put("size", "10");
        RequestHelper.request(activity, "https://server.example/thin/api/v1/activity/activity_customer_status", params, requestCallback, false);
    }

    @Override
    protected void onNoData() {
        showEmptyView("没有内容");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The super call runs before this class handles its own request code.
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // 101 is the request code used when onOtherClick opens CaptureActivity. The scan was
            // started from the fragment, so its result arrives here.
            case 101:
                if (data != null) {
                    String result = data.getStringExtra("result");
                    // only the final-weight QR code opens the upload page
                    if (result != null && TextUtils.equals(result, "http://server.example/thin/static/activity/qr_final.html"))
                        activity.startActivity(new Intent(activity, EventJoin3Activity.class).putExtra("day", underwayDay).putExtra("end", activityEnded));
                    else
                        ToastUtil.showToast(activity, "二维码格式有误！");
                }
                break;
        }
    }

    @Override
    protected void initViews2(LayoutInflater mInflater, View mView) {

        setLeftImage(R.drawable.icon_back);

        dateFormat = new SimpleDateFormat("MM月dd日");

        View headerView = mInflater.inflate(R.layout.fragment_event_detail_header_layout, null);
        underwayDayText = (TextView) headerView.findViewById(R.id.tv_underway_day);
        ruleText = (TextView) headerView.findViewById(R.id.tv_rule);
        // setFlags replaces every paint flag, which also clears anti-aliasing; the next line turns
        // it back on.
        ruleText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        ruleText.getPaint().setAntiAlias(true);
        // The fragment itself listens for clicks; onOtherClick switches on this id and on the two
        // button ids below.
        ruleText.setOnClickListener(this);
        distanceDayText = (TextView) headerView.findViewById(R.id.tv_distance_day);
        weightText = (TextView) headerView.findViewById(R.id.tv_current_weight);
        currentDayText = (TextView) headerView.findViewById(R.id.tv_current_day);
        resultDayText = (TextView) headerView.findViewById(R.id.tv_result_day);
        currentPointText = (TextView) headerView.findViewById(R.id.tv_current_point);

        doneResultText = (TextView) headerView.findViewById(R.id.tv_done_result);
        doneTitleText = (TextView) headerView.findViewById(R.id.tv_done_title);
        doneLayout = (LinearLayout) headerView.findViewById(R.id.ll_done);
        doneDetailLayout = (LinearLayout) headerView.findViewById(R.id.ll_done_detail);
        processingDetailLayout = (LinearLayout) headerView.findViewById(R.id.ll_processing_detail);
        processingLayout = (LinearLayout) headerView.findViewById(R.id.ll_processing);

        uploadWeightButton = (Button) headerView.findViewById(R.id.btn_upload_weight);
        changeButton = (Button) headerView.findViewById(R.id.btn_change);
        changeButton.setOnClickListener(this);
        uploadWeightButton.setOnClickListener(this);

        listView.addHeaderView(headerView);

        listView.setDivider(null);
        listView.setDividerHeight(0);
        // A transparent selector stops task rows from showing a pressed highlight.
        listView.setSelector(R.color.transparent);
    }

    @Override
    protected String getTitle() {
        return "乐活万人减肥PK大赛";
    }

    @Override
    protected void onOtherClick(View v) {
        switch (v.getId()) {
            case R.id.btn_change:
                activity.startActivity(new Intent(activity, EventPointShopActivity.class).putExtra("point", integral));
                break;
            case R.id.btn_upload_weight:
                // After the event ends, the user must scan the final-weight QR code first, and
                // onActivityResult opens the upload page only for the expected code. While the
                // event is still running, the upload page opens directly.
                if (activityEnded)
                    startActivityForResult(new Intent(activity, CaptureActivity.class).putExtra("event", true).putExtra("end", true), 101);
                else
                    activity.startActivity(new Intent(activity, EventJoin3Activity.class).putExtra("day", underwayDay).putExtra("end", activityEnded));
                break;
            case R.id.tv_rule:
                // eventTime 1 opens the first rules page and any other positive value opens the
                // second. A value of 0 or the initial -1 ignores the tap.
                if (eventTime > 0)
                    startActivity(new Intent(activity, WebViewActivity.class).putExtra("url", eventTime == 1 ? "http://server.example/thin/static/activity/rules.html" : "http://server.example/thin/static/activity/rules2.html").putExtra("name", "活动规则"));
                break;
        }
    }

    @Override
    protected boolean handleResponse(JSONObject json) {
        try {
            ContentResolver resolver = activity.getContentResolver();
            // If "data" or its "task" array is missing, the resulting NullPointerException is
            // caught below, so the header stays unchanged and no empty view is shown.
            JSONObject dataObj = json.optJSONObject("data");
            JSONArray array = dataObj.optJSONArray("task");
            // Stays -1 when the key is absent. The same level is copied into every task row.
            int level = -1;
            if (dataObj.has("task_level"))
                level = dataObj.optInt("task_level");
            underwayDay = dataObj.optInt("underway_day");
            int distanceDay = dataObj.optInt("distance_day");
            Long time = dataObj.optLong("publication_time");
            if (resultDayText != null) {
                // A Long is formatted as epoch milliseconds. A missing publication_time becomes 0
                // and is shown as the epoch date.
                String date = dateFormat.format(time);
                resultDayText.setText(date);
            }
            int currentDay = dataObj.optInt("last_weght_day");
            int endActivity = dataObj.optInt("end_activity");
            int isEndActivity = dataObj.optInt("customer_end_activity");

            if (uploadWeightButton != null && doneLayout != null && processingLayout != null && doneDetailLayout != null && processingDetailLayout != null && doneResultText != null) {
                // A final weight already uploaded wins over everything else. Otherwise
                // end_activity decides: 0 means the event is running, 1 means it has ended and the
                // upload is awaited, and any other value, such as 2, means the final upload was
                // missed.
                if (isEndActivity == 1) {  //已上传终体重
                    uploadWeightButton.setEnabled(false);
                    uploadWeightButton.setText("已上传最终体重");
                    doneLayout.setVisibility(View.VISIBLE);
                    processingLayout.setVisibility(View.GONE);
                    doneDetailLayout.setVisibility(View.VISIBLE);
                    doneTitleText.setText("你已完成活动，请等待排名公布");
                    processingDetailLayout.setVisibility(View.GONE);
                    doneResultText.setText("你已成功上传最终体重");
                } else {
                    if (endActivity == 0) { //活动还在进行
                        uploadWeightButton.setText("上传最新体重");
                        uploadWeightButton.setEnabled(true);
                        doneLayout.setVisibility(View.GONE);
                        doneDetailLayout.setVisibility(View.GONE);
                        processingDetailLayout.setVisibility(View.VISIBLE);
                        processingLayout.setVisibility(View.VISIBLE);
                        activityEnded = false;
                    } else if (endActivity == 1) {  //活动结束
                        uploadWeightButton.setText("上传最终体重");
                        uploadWeightButton.setEnabled(true);
                        doneLayout.setVisibility(View.GONE);
                        doneTitleText.setText("你已完成活动，请上传最终体重");
                        doneDetailLayout.setVisibility(View.GONE);
                        processingDetailLayout.setVisibility(View.VISIBLE);
                        processingLayout.setVisibility(View.VISIBLE);
                        // The only place activityEnded becomes true; the other two branches reset
                        // it to false.
                        activityEnded = true;
                    } else {  //未上传终体重
                        uploadWeightButton.setText("未上传最终体重");
                        uploadWeightButton.setEnabled(false);
                        doneLayout.setVisibility(View.VISIBLE);
                        processingLayout.setVisibility(View.GONE);
                        doneDetailLayout.setVisibility(View.VISIBLE);
                        processingDetailLayout.setVisibility(View.GONE);
                        doneTitleText.setText("你没有按时上传最终体重");
                        doneResultText.setText("你没有按时上传最终体重");
                        activityEnded = false;
                    }
                }
            }

            // Kept in a field so the exchange button can pass the current points to the shop.
            integral = dataObj.optInt("integral");
            String weight = dataObj.optString("weight");
            long startTime = dataObj.optLong("apply_start");
            long endTime = dataObj.optLong("apply_end");

            // Read after the header update but before the list insert, so the rules link works
            // even when the task list is empty.
            eventTime = dataObj.optInt("event_time");

            if (startTime > 0 && endTime > 0 && dateFormat != null) {
                dateFormat.format(startTime);
                dateFormat.format(endTime);
            }

            //今天是减肥第几天
            if (currentDayText != null) {
                if (underwayDayText != null && distanceDayText != null && weightText != null && currentPointText != null) {
                    currentDayText.setText("第" + currentDay + "天");
                    // A day count of 0 is shown as 1, and the adjusted value is also the "day"
                    // sent to the upload page.
                    if (underwayDay == 0)
                        underwayDay = 1;
                    underwayDayText.setText(String.valueOf(underwayDay));
                    distanceDayText.setText(String.valueOf(distanceDay));
                    weightText.setText(weight + "kg");
                    currentPointText.setText(String.valueOf(integral));
                }
            }

            // A missing "task" array throws here and is caught, so rows already stored stay on
            // screen.
            int len = array.length();
            if (len > 0) {
                ContentValues[] values = new ContentValues[len];
                for (int i = 0; i < len; i++) {
                    JSONObject jb = array.getJSONObject(i);
                    ContentValues value = new ContentValues();
                    if (jb != null) {
                        // event_id is fixed at "2" to match the selection in createCursorLoader.
                        // Each row also records the current user's id.
                        value.put("event_id", "2");
                        value.put("user_id", UserManager.getUserId());
                        value.put("mission_name", jb.optString("ranking"));
                        value.put("task_day", jb.optString("task_day"));
                        value.put("task_weight", jb.optString("task_weight"));
                        value.put("task_status", jb.optString("task_status"));
                        value.put("send_topic", jb.optString("send_topic"));
                        value.put("task_level", level);
                        value.put("task_integral", jb.optString("task_integral"));
                    }
                    if (i == 0 && pageNo == 1)
                        value.put("first_page", true);
                    values[i] = value;
                }
                if (resolver != null) {
                    // The insert count is ignored, and the method returns false whether or not
                    // rows were written.
                    resolver.bulkInsert(ThinContract.EventProcess.contentUri, values);
                }
            } else
                onNoData();
        } catch (Exception e) {
            // Errors are only printed. Header values set before the failure stay on screen.
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected CursorAdapter createAdapter(int viewType) {
        return new EventDetailAdapter(activity, null);
    }

    @Override
    protected Loader<Cursor> createCursorLoader(int id, Bundle args) {
        return new CursorLoader(activity, ThinContract.EventProcess.contentUri, null, "event_id=?", new
                String[]{"2"}, null);
    }
}
