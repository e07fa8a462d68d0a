/*
 * Hosts the main four-tab screen and keeps a per-user log of time spent in it. Four radio-button
 * indicators and a NoScrollViewPager share currentIndex: onClick picks a tab index and moves the
 * pager to it. Usage time runs from startTime. saveUsageLog inserts one row into the
 * EventDataCollection provider when the app goes to background or the activity is destroyed, and
 * onRestart folds a quick return back into that row. buildStatisticsJson gathers the user's rows
 * for submitStatistics, which onCreate calls when the stored submit time is over an hour old. A
 * second back press within 2 s stops the body-fat service and the BLE client, then ends the
 * process.
 */
package com.valrara.thin.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.sharesdk.framework.ShareSDK;

import com.valrara.thin.R;
import com.valrara.thin.ThinApp;
import com.valrara.thin.action.DeviceInfo;
import com.valrara.thin.action.UserManager;
import com.valrara.thin.bodyfat.WBYService;
import com.valrara.thin.config.PathConfig;
import com.valrara.thin.config.PrefsHelper;
import com.valrara.thin.fragment.BaseListFragment;
import com.valrara.thin.fragment.MainFragment;
import com.valrara.thin.fragment.MyFragment;
import com.valrara.thin.net.RequestHelper;
import com.valrara.thin.net.callback.JsonCallback;
import com.valrara.thin.provider.ThinContract;
import com.valrara.thin.util.CommonUtils;
import com.valrara.thin.util.ConfigSync;
import com.valrara.thin.util.DialogUtils;
import com.valrara.thin.util.Logger;
import com.valrara.thin.util.ToastUtil;
import com.valrara.thin.widget.NoScrollViewPager;
import com.valrara.thin.widget.PrizeDetailDialog;
import com.valrara.thin.widget.guideview.GuideRes;
import com.valrara.thin.widget.guideview.NewbieGuideManager;
import com.fenvatia.blesdk.external.ClientBleFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends BaseFragmentActivity {
    static final Drawable[] tabIcons;

    static {
        // Runs once when the class loads, so ThinApp.instance must already exist.
        // setCompoundDrawables draws nothing without bounds, so every icon gets square bounds of
        // half main_tab_icon_width; for example, a 60 px width gives 30 x 30 icons.
        ThinApp thinApp = ThinApp.instance;
        Resources resources = thinApp.getResources();
        int iconSize = resources.getDimensionPixelOffset(R.dimen.main_tab_icon_width);
        int centerIconSize = resources.getDimensionPixelOffset(R.dimen.main_tab_center_icon_width);
        tabIcons = new Drawable[6];
        tabIcons[0] = resources.getDrawable(R.drawable.main_tab_1_selector);
        tabIcons[0].setBounds(0, 0, iconSize / 2, iconSize / 2);
        tabIcons[1] = resources.getDrawable(R.drawable.main_tab_2_selector);
        tabIcons[1].setBounds(0, 0, iconSize / 2, iconSize / 2);
        tabIcons[2] = resources.getDrawable(R.drawable.main_tab_3_selector);
        tabIcons[2].setBounds(0, 0, iconSize / 2, iconSize / 2);
        tabIcons[3] = resources.getDrawable(R.drawable.main_tab_4_selector);
        tabIcons[3].setBounds(0, 0, iconSize / 2, iconSize / 2);
        tabIcons[4] = resources.getDrawable(R.drawable.main_tab_4_new_selector);
        tabIcons[4].setBounds(0, 0, iconSize / 2, iconSize / 2);
        tabIcons[5] = resources.getDrawable(R.drawable.main_tab_5_new_selector);
        tabIcons[5].setBounds(0, 0, iconSize / 2, iconSize / 2);
    }

    /**
     * Index of the selected tab, 0 to 3, matching indicators and pager pages; lastIndex keeps the
     * value from before the latest tab tap.
     */
    int currentIndex = 0;
    private androidx.fragment.app.FragmentPagerAdapter pagerAdapter;
    private NoScrollViewPager viewPager;
    int lastIndex = -1;
    RadioButton[] indicators;
    BaseListFragment firstTabFragment;
    @SuppressLint("StaticFieldLeak")
    public static MainActivity instance;
    MyFragment secondTabFragment;
    /**
     * Set from UserManager in onCreate and cleared the first time tab three (or tab four for the
     * next flag) is tapped, which also puts back that tab's plain icon.
     */
    boolean tabThreeNewFlag;
    boolean tabFourNewFlag;
    private RadioGroup indicatorLayout;
    /**
     * Lets the first saveUsageLog call write a row even if less than 10 s have passed.
     */
    private boolean firstLaunch = true;
    /**
     * One receiver serves all three local broadcast actions registered in onCreate.
     */
    private final BroadcastReceiver messageReceiver = new MainMessageReceiver(this);
    protected JsonCallback signinCallback = new GroupLabelCallback(this);
    /**
     * lastStopTime is when the app last went to background, reset to 0 after a successful insert;
     * lastLogTime is the begin value of the last inserted row, used by onRestart to find that row.
     */
    private long lastStopTime = 0L;
    private long lastLogTime = 0L;
    private long lastBackPressTime = 0L;
    /**
     * Handles the activity_info reply requested in onCreate, not the statistics submit, which uses
     * a LoginCallback.
     */
    protected JsonCallback statisticsCallback = new EventInfoCallback(this);

    /**
     * Two presses make an exit. Because lastBackPressTime starts at 0, the first press always
     * shows the toast and stores the time. A press 1,500 ms later exits, while one 2,500 ms later
     * only shows the toast again and restarts the window.
     */
    private void exitApp() {
        if (System.currentTimeMillis() - lastBackPressTime > 2000L) {
            ToastUtil.show(this, getString(R.string.press_again_exit));
            lastBackPressTime = System.currentTimeMillis();
        } else {
            // Each shutdown step is inside one try, so a failure is only logged and finish and
            // System.exit still run.
            try {
                ThinApp.instance.stopService(new Intent(ThinApp.instance, WBYService.class));
                ThinApp.CONNECT_MODE_NONE = 1;
                PrefsHelper.setBluetoothState(this, 1);
                ClientBleFactory.getInstance().Logout();
            } catch (Exception e) {
                e.printStackTrace();
            }
            finish();
            System.exit(0);
        }
    }

    /**
     * Indicator i takes tabIcons[i] for i from 0 to 3, and this activity is the click listener, so
     * every tab tap goes to onClick.
     */
    private void initIndicators() {
        indicators = new RadioButton[4];
        indicators[0] = (RadioButton) findViewById(R.id.indicator_one);
        indicators[1] = (RadioButton) findViewById(R.id.indicator_two);
        indicators[2] = (RadioButton) findViewById(R.id.indicator_three);
        indicators[3] = (RadioButton) findViewById(R.id.indicator_four);
        for (int i = 0; i < indicators.length; i++) {
            indicators[i].setOnClickListener(this);
            indicators[i].setCompoundDrawables(null, tabIcons[i], null, null);
        }
    }

    /**
     * Writes one usage row covering startTime up to now, but only after more than 10 s or on the
     * first call. For example, startTime 100,000 with now 115,000 inserts begin 100,000 and
     * duration 15,000. After that, lastLogTime becomes 100,000, a new session starts at 115,000,
     * and lastStopTime goes back to 0.
     */
    private void saveUsageLog() {
        if (System.currentTimeMillis() - startTime > 10000L || firstLaunch) {
            firstLaunch = false;
            ContentValues values = new ContentValues();
            // pageName, pageTitle and startTime come from the base class; onCreate sets them for
            // this screen.
            try {
                values.put("activity_name", pageName);
                values.put("src", pageTitle);
                values.put("user_id", UserManager.getUserId());
                values.put("begin", startTime);
                values.put("duration", System.currentTimeMillis() - startTime);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (ThinApp.instance != null) {
                Uri uri = getContentResolver().insert(ThinContract.EventDataCollection.contentUri, values);
                // Session state moves on only when the provider returns a row uri, so a failed
                // insert leaves startTime alone and the next save covers the whole span.
                if (uri != null) {
                    lastLogTime = startTime;
                    startTime = System.currentTimeMillis();
                    lastStopTime = 0L;
                }
            }
        }
    }

    private void submitStatistics() {
        Map<String, String> params = new HashMap<>();
        String data = buildStatisticsJson();
        // TextUtils.isEmpty is true for both null and "", so either return from
        // buildStatisticsJson stops the request.
        if (TextUtils.isEmpty(data)) {
            return;
        }
        params.put("data", data);
        params.put("token", UserManager.getToken());
        RequestHelper.requestJson(this, "https://api.example/thin/api/v1/statistics/submit.json", params, new LoginCallback(this), false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageName = "mainActivity";
        pageTitle = "";
        // Starts the first usage session that saveUsageLog measures.
        startTime = System.currentTimeMillis();

        instance = this;

        LocalBroadcastManager mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
        // The same receiver is registered for three filters; the single unregisterReceiver call in
        // onDestroy removes it for all of them.
        mLocalBroadcastManager.registerReceiver(messageReceiver, new IntentFilter("intent.action.receive.new.message"));
        mLocalBroadcastManager.registerReceiver(messageReceiver, new IntentFilter("intent.action.receive.new.system.message"));
        mLocalBroadcastManager.registerReceiver(messageReceiver, new IntentFilter("board_action_receive_update_log"));
        viewPager = (NoScrollViewPager) findViewById(R.id.viewPager);
        // Swiping between pages is turned off while the user is logged out, so only tab taps
        // change the page.
        viewPager.setNoScroll(!CommonUtils.isLoggedIn());
        // A limit of 3 keeps all four pages in memory, so switching tabs does not rebuild their
        // fragments.
        viewPager.setOffscreenPageLimit(3);
        indicatorLayout = (RadioGroup) findViewById(R.id.indicator_layout);
        tabThreeNewFlag = UserManager.hasUnreadMessages(this);
        tabFourNewFlag = UserManager.hasNewItems(this);
        // indicators must exist before initViewPager, because page changes and showGuide refer to
        // them.
        initIndicators();
        initViewPager();
        // The version check runs only for the master user.
        if (UserManager.getActiveUser().master) {
            ConfigSync.getInstance(this).checkVersion(false);
        }
        Logger.init();
        loadSigninList();
        // The event state drives the prize pop-up (EventInfoCallback).
        if (CommonUtils.isLoggedIn()) {
            Map<String, String> eventParams = new HashMap<>();
            eventParams.put("token", UserManager.getToken());
            RequestHelper.requestJson(this, "https://api.example/thin/api/v1/activity/activity_info", eventParams, statisticsCallback, false);
        }
        // This local value hides the lastLogTime field and holds the per-user time of the last
        // statistics submit, with "0" as the default.
        long lastLogTime = CommonUtils.toLong(PrefsHelper.getString(this, "prefs_last_login_info_time" + UserManager.getUserId(), "0"));
        // Submits only when logged in and more than 3,600,000 ms (one hour) have passed since that
        // time. With the default 0, the gap is always larger, so the first logged-in start
        // submits.
        if (System.currentTimeMillis() - lastLogTime > 3600000L && CommonUtils.isLoggedIn()) {
            submitStatistics();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Records the final session before the instance is released.
        saveUsageLog();
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        instance = null;
        ShareSDK.stopSDK(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Coming back within 300,000 ms (5 min) of going to background deletes the row written at
        // stop and rewinds startTime to its begin. For example, a row with begin 1,000,000 is
        // removed and startTime becomes 1,000,000, so the next save covers both visits as one
        // session. lastStopTime starts at 0, so a restart with no prior stop takes the else
        // branch.
        if (System.currentTimeMillis() - lastStopTime <= 300000L) {
            getContentResolver().delete(ThinContract.EventDataCollection.contentUri, "begin=? ", new String[]{String.valueOf(lastLogTime)});
            if (lastLogTime > 0) {
                startTime = lastLogTime;
            }
        } else {
            lastLogTime = 0;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // ThinApp.groupId (set by a check-in in VisitorActivity) works as a one-shot signal. When it
        // is set and the user is logged in, the first tab reloads the latest weight, and clearing it
        // stops the reload from repeating.
        if (!TextUtils.isEmpty(ThinApp.groupId) && CommonUtils.isLoggedIn()) {
            if (firstTabFragment instanceof MainFragment) {
                MainFragment mainFragment = (MainFragment) firstTabFragment;
                mainFragment.loadLatestWeight();
            }
            ThinApp.groupId = null;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Saves only when the whole app leaves the foreground, not when another activity of this
        // app covers this one.
        if (CommonUtils.isAppBackground(this)) {
            saveUsageLog();
            // Set after saveUsageLog on purpose: the save resets lastStopTime to 0, and onRestart
            // needs the real stop time here.
            lastStopTime = System.currentTimeMillis();
        }
    }

    @Override
    protected void onPreCreate() {
        finishWithoutFragment = false;
    }

    /**
     * No single fragment is supplied; the tab pages come from MainPagerAdapter in initViewPager.
     */
    @Override
    protected Fragment createFragment() {
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_main_layout;
    }

    @Override
    public String getActivityTitle() {
        return null;
    }

    protected void loadSigninList() {
        // Sends empty params, and the reply goes to signinCallback (a GroupLabelCallback).
        RequestHelper.requestJson(this, "http://api.example/thin/api/v1/signin/list_group_category.json", new HashMap<>(), signinCallback, false);
    }

    /**
     * Must run after viewPager has been found in onCreate; the pager opens on currentIndex.
     */
    public void initViewPager() {
        pagerAdapter = new MainPagerAdapter(this, getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(currentIndex);
        viewPager.addOnPageChangeListener(new MainPageChangeListener(this));
    }

    public void showGuide() {
        // Delayed by 500 ms so the tab bar is laid out before its screen position is read.
        indicators[3].postDelayed(() -> {
            // The flag is cleared before the guide is shown, so the guide appears at most once per
            // install of this preference.
            boolean showGuideContent = PrefsHelper.getBoolean(MainActivity.this, "prefs_key_show_guide_2792", true);
            if (showGuideContent) {
                int[] location = new int[2];
                indicators[3].getLocationOnScreen(location);
                // top adds the indicator's top within its parent to its screen y. For a screen y
                // of 1,800 and a top of 0, the guide image gets 1,520 (top - 280).
                int top = location[1] + indicators[3].getTop();

                GuideRes guideRes = new GuideRes(MainActivity.this, R.drawable.guide_main2_pic, null, -100, top - 280);

                List<GuideRes> guideResList = new ArrayList<>();
                guideResList.add(guideRes);

                PrefsHelper.putBoolean(MainActivity.this, "prefs_key_show_guide_2792", false);
                NewbieGuideManager guideManager = new NewbieGuideManager(MainActivity.this, 0, guideResList);
                guideManager.addView(indicators[3], 2).showWithListener(0, new MainGuideListener(this));
            }
        }, 500L);
    }

    /**
     * Reads every usage row of the current user, oldest begin first, and turns each into an entry
     * of the form {type:2, name, src, begin, duration} in a "list" array. time and device are
     * added next to that array. When there is no cursor or no row, the object stays empty and "{}"
     * is returned. A failure while reading is logged, the cursor is closed, and whatever was built
     * so far is returned.
     */
    public String buildStatisticsJson() {
        JSONObject rootObject;
        Cursor cursor = null;
        try {
            rootObject = new JSONObject();
            try {
                ContentResolver contentResolver = getContentResolver();
                final Uri uri = ThinContract.EventDataCollection.contentUri;
                String where = "user_id=?";
                String userId = UserManager.getUserId();
                String[] selectionArgs = new String[]{userId};
                String sortOrder = "begin";
                cursor = contentResolver.query(uri, null, where, selectionArgs, sortOrder);
                if (cursor != null && cursor.moveToFirst()) {
                    int size = cursor.getCount();
                    if (size <= 0) {
                        PrefsHelper.putString(this, "prefs_last_login_info_time" + UserManager.getUserId(), String.valueOf(System.currentTimeMillis()));
                        cursor.close();
                        return null;
                    }
                    JSONArray usageList = new JSONArray();
                    // The cursor only moves between rows, never past the last one, so each of the
                    // size rows is read exactly once.
                    for (int i = 0; i < size; i++) {
                        JSONObject usageObject = new JSONObject();
                        String name = cursor.getString(cursor.getColumnIndex("activity_name"));
                        String src = cursor.getString(cursor.getColumnIndex("src"));
                        String begin = cursor.getString(cursor.getColumnIndex("begin"));
                        String duration = cursor.getString(cursor.getColumnIndex("duration"));
                        usageObject.put("type", 2);
                        usageObject.put("name", name);
                        usageObject.put("src", src);
                        usageObject.put("begin", begin);
                        usageObject.put("duration", duration);
                        usageList.put(usageObject);
                        if (i < size - 1) {
                            cursor.moveToNext();
                        }
                    }
                    // time, device and list are added only after the loop ends, so an exception
                    // inside the loop leaves them all out.
                    rootObject.put("time", System.currentTimeMillis());
                    rootObject.put("device", DeviceInfo.getDeviceUuid(ThinApp.instance));
                    rootObject.put("list", usageList);
                }
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (Exception e2) {
            return null;
        }
        try {
            return rootObject.toString();
        } catch (Exception e3) {
            return null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Activity results are forwarded only to currentFragment, and only when it is set.
        if (currentFragment != null) {
            currentFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        exitApp();
    }

    @Override
    public void onClick(View v) {
        if (viewPager != null) {
            // lastIndex is stored before the switch, so the check at the end can skip
            // setCurrentItem when the same tab is tapped again.
            lastIndex = currentIndex;
            switch (v.getId()) {
                case R.id.indicator_one:
                    currentIndex = 0;
                    break;
                case R.id.indicator_two:
                    currentIndex = 1;
                    break;
                case R.id.indicator_three:
                    currentIndex = 2;
                    if (tabThreeNewFlag) {
                        tabThreeNewFlag = false;
                        indicators[currentIndex].setCompoundDrawables(null, tabIcons[currentIndex], null, null);
                    }
                    break;
                case R.id.indicator_four:
                    // Tab four opens only when logged in; otherwise currentIndex stays the same
                    // and no page change happens.
                    if (CommonUtils.isLoggedIn()) {
                        currentIndex = 3;
                        if (tabFourNewFlag) {
                            tabFourNewFlag = false;
                            indicators[currentIndex].setCompoundDrawables(null, tabIcons[currentIndex], null, null);
                        }
                    } else {
                        String titleStr = null;
                        String contentStr = "登录瘦啦，解锁更多精彩功能";
                        String cancelStr = "取消";
                        String confirmStr = "去登录";
                        DialogUtils.showConfirmDialog(this, titleStr, contentStr, cancelStr, confirmStr,
                                (dialog, which) -> {
                                    // The positive button only closes the dialog. Any other button
                                    // starts SplashActivity with login=true in a new, cleared
                                    // task, which replaces this screen.
                                    if (which == DialogInterface.BUTTON_POSITIVE) {
                                        dialog.dismiss();
                                    } else {
                                        Intent intent = new Intent(this, SplashActivity.class);
                                        intent.putExtra("login", true);
                                        intent.putExtra("kick", false);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        startActivity(intent);
                                        dialog.dismiss();
                                    }
                                });
                        // Re-checks the indicator of the tab still shown, so the radio group does
                        // not stay on tab four.
                        indicators[currentIndex].setChecked(true);
                        break;
                    }
                    break;
            }
            if (lastIndex != currentIndex) {
                viewPager.setCurrentItem(currentIndex);
            }
        }
    }

    /**
     * Shows the prize dialog only before endTime, and after startTime unless PathConfig.enabled is
     * set. For example, with start 1,000 and end 2,000, now 1,500 shows it, while now 500 shows it
     * only when enabled.
     */
    final void showPrizeDialog(final long startTime, final long endTime) {
        final long currentTime = System.currentTimeMillis();
        boolean condition = currentTime < endTime && (PathConfig.enabled || currentTime > startTime);
        if (condition) {
            try {
                PrizeDetailDialog prizeDialog = new PrizeDetailDialog(this, dialog -> {
                    boolean isEvent2;
                    long publication_time;
                    int event_time;
                    // The three prize preferences are read per user when the dialog's callback
                    // fires, not when the dialog is built.
                    isEvent2 = PrefsHelper.getBoolean(ThinApp.instance, "prefs_event2_state" + UserManager.getUserId(), false);
                    publication_time = PrefsHelper.getLong(ThinApp.instance, "prefs_publication_time" + UserManager.getUserId(), 0L);
                    event_time = PrefsHelper.getInt(ThinApp.instance, "prefs_event_time" + UserManager.getUserId(), 0);
                    Intent intent;
                    // When the publication time has passed and an event time is stored, the
                    // ranking page opens with that time and the user id. Otherwise the event2 flag
                    // picks EventActivity or EventStartActivity.
                    if (System.currentTimeMillis() >= publication_time && event_time != 0) {
                        intent = new Intent(this, WebViewActivity.class);
                        intent.putExtra("url", "http://api.example/thin/static/activity/ranking.html?time=" + event_time + "&customerId=" + UserManager.getUserId());
                        intent.putExtra("name", "\u6392\u884c\u699c");
                        startActivity(intent);
                    } else {
                        intent = new Intent(this, isEvent2 ? EventActivity.class : EventStartActivity.class);
                        startActivity(intent);
                    }
                });
                String publication_title3 = "prize_new_dialog";
                prizeDialog.show();
                // The prize_new_dialog flag is cleared only after show() returns without an
                // exception.
                PrefsHelper.putBoolean(this, publication_title3, false);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }
}
