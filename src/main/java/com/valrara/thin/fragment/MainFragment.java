/*
 * Drives the app's home screen: a list whose headers show a scale view with the latest weight,
 * BMI, trend and a percentage figure, and whose rows come from today's missions or from local
 * weight records, depending on the visitor, check-in and event flags in ThinApp. Weights arrive
 * from manual entry, from the ClientBleFactory SDK through onResponse, handleBleData and
 * FenvaTiaHttpManager, or from a bound WBYService through sendBodyFatMessage and a server body-fat
 * request. Each saved weight is inserted into ThinContract.Weight, recomputes trend and percent,
 * refreshes the header and starts WeightUploadTask. ThinApp.CONNECT_MODE_BLE selects which
 * Bluetooth stack onCreate, connectWithRetry and onDestroy wire up.
 */
package com.valrara.thin.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.valrara.thin.R;
import com.valrara.thin.ThinApp;
import com.valrara.thin.action.BleScanner;
import com.valrara.thin.action.UserManager;
import com.valrara.thin.action.WeightQuery;
import com.valrara.thin.action.FenvaTiaHttpManager;
import com.valrara.thin.activity.HelpActivity;
import com.valrara.thin.activity.LotteryActivity;
import com.valrara.thin.activity.MetricsActivity;
import com.valrara.thin.activity.RecommendedArticleActivity;
import com.valrara.thin.activity.SplashActivity;
import com.valrara.thin.activity.WebViewActivity;
import com.valrara.thin.adapter.CheckInAdapter;
import com.valrara.thin.adapter.MetricsListAdapter;
import com.valrara.thin.adapter.MissionAdapter;
import com.valrara.thin.bodyfat.BleProfileService;
import com.valrara.thin.bodyfat.BodyFatData;
import com.valrara.thin.bodyfat.MeasureCallback;
import com.valrara.thin.bodyfat.UserInfos;
import com.valrara.thin.bodyfat.WBYService;
import com.valrara.thin.bodyfat.WeiRecord;
import com.valrara.thin.config.PathConfig;
import com.valrara.thin.config.PrefsHelper;
import com.valrara.thin.model.Banner;
import com.valrara.thin.model.UserInfo;
import com.valrara.thin.model.WeightInfo;
import com.valrara.thin.net.RequestHelper;
import com.valrara.thin.net.callback.JsonCallback;
import com.valrara.thin.provider.ThinContract;
import com.valrara.thin.util.CommonUtils;
import com.valrara.thin.util.DialogUtils;
import com.valrara.thin.util.Logger;
import com.valrara.thin.util.ToastUtil;
import com.valrara.thin.util.os.AsyncTask;
import com.valrara.thin.widget.BalanceView;
import com.valrara.thin.widget.ChooseDataDialog;
import com.valrara.thin.widget.CustomDialog;
import com.valrara.thin.widget.FallAnimationView;
import com.valrara.thin.widget.SmallChartView;
import com.fenvatia.blesdk.external.BleBussinessDataCallback;
import com.fenvatia.blesdk.external.BleResponse;
import com.fenvatia.blesdk.external.BleSyncDataListener;
import com.fenvatia.blesdk.external.ClientBleFactory;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 主界面
 */
public class MainFragment extends BaseListFragment implements BalanceView.BalanceOnClickListener, BleBussinessDataCallback, FenvaTiaHttpManager.FenvaTiaListener, MissionAdapter.OnRecordSelectListener, MeasureCallback, BleScanner.ScanListener {

    /**
     * Maps Bluetooth address to device name for each scale the SDK reports during a scan. It is
     * static, so it outlives this fragment and is shared by every instance. It is cleared when a
     * new scan starts and, for a master user, in onDestroy. showDeviceChooser lists its keys.
     */
    public static Map<String, String> scannedDevices = new HashMap<String, String>();
    /**
     * Static, so a WBYService connection made by one fragment instance is still reachable after
     * the fragment is recreated. onServiceConnected sets it, onResume attaches this fragment as
     * its data listener again, and onDestroy detaches it.
     */
    private static WBYService bodyFatService;
    /**
     * Time of the last stable SDK reading that was forwarded for parsing. handleBleData drops any
     * stable reading that arrives within 12 seconds of it. Because it is static, the window also
     * spans fragment instances.
     */
    private static long lastStableWeightTime;
    private final float scanTimeout = 15 * 1000;
    BalanceView balanceView;
    /**
     * Absolute difference in kilograms between the two weights last compared by updateWeightTrend.
     * refreshBalanceView checks whether it exceeds 1 to choose bodyState. It is left unchanged
     * when the current weight is zero.
     */
    private float weightDelta;
    /**
     * 体重保存后的下落动画
     */
    FallAnimationView fallAnimationView;
    /**
     * 当前的体重和BMI值
     */
    float currentWeight, currentBmi;
    /**
     * Epoch milliseconds of the newest weight record, shown on the scale view as a relative time.
     * It is 0 after resetWeightValues.
     */
    long lastMeasureTime;
    /**
     * 当前的体重趋势
     */
    private int weightTrend;
    /**
     * 当前的体重状态
     */
    int bodyState;
    /**
     * Percentage figure shown in weightPercentText. Only calculatePercent produces it, and
     * resetWeightValues sets it back to 0.
     */
    private float percent;
    /**
     * When true, loadWeightInfo returns without sending a request. It starts false.
     */
    boolean weightInfoLoaded = false;
    private ImageView addCircleView;
    private TextView addCircleLabel;
    private SmallChartView chartView;
    private TextView bannerTitle;

    RelativeLayout recommendedArticleLayout;
    private Button recommendButton;
    private TextView recommendStateText;
    private TextView bmiText;
    private TextView weightPercentText;

    private TextView todayWeightText;
    private LinearLayout todayWeightEmptyLayout;
    private LinearLayout eventDescLayout;

    private Button nextButton;
    private TextView description1Text;

    ImageView lotteryView;

    /**
     * 选择设备的弹窗
     */
    private Dialog chooseDialog;

    /**
     * Chooses the list id for the base fragment from the mode flags: 10000 for check-in or event
     * mode, which take precedence over visitor mode, 4 for visitor mode, and 2 otherwise. The same
     * id is also passed as its decimal string in the url argument. For example, visitorMode and
     * eventMode both true give 10000.
     */
    public static BaseListFragment newInstance() {
        int id = 2;
        if (ThinApp.checkInMode || ThinApp.eventMode) {
            id = 10000;
        } else if (ThinApp.visitorMode) {
            id = 4;
        }

        String url = String.valueOf(id);
        BaseListFragment fragment = new MainFragment();
        BaseListFragment.newInstance(id, url, R.layout.fragment_main_layout, fragment);
        return fragment;
    }

    /**
     * 上传异常日志
     */
    private void uploadErrorLogs() {
        // Sends one request per stored crash row, so three rows mean three separate posts, each
        // answered to a DeleteRepliesCallback holding this fragment. An exception ends the loop
        // early, and the finally block closes the cursor on every path.
        Cursor cursor = null;
        try {
            cursor = activity.getContentResolver().query(ThinContract.LocalException.contentUri,
                    null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    String version = cursor.getString(cursor.getColumnIndex("version"));
                    String ids = cursor.getString(cursor.getColumnIndex("list_ids"));
                    String systemVersion = cursor.getString(cursor.getColumnIndex("system_version"));
                    String systemModel = cursor.getString(cursor.getColumnIndex("system_model"));
                    String deviceBrand = cursor.getString(cursor.getColumnIndex("device_brand"));
                    String error = cursor.getString(cursor.getColumnIndex("stack_trace"));

                    Map<String, String> params = new HashMap<String, String>();
                    params.put("ids", ids);
                    // app_name joins the fixed prefix and the stored version with no separator.
                    // device_type joins brand and model directly, then appends the system version.
                    params.put("app_name", "thin_customer" + version);
                    params.put("device_type", deviceBrand + systemModel + " version:" + systemVersion);
                    params.put("error_msg", error);
                    RequestHelper.requestJson(activity,
                            "http://api.slimapp.example/thin/api/v1/system/add_error_msg.json",
                            params, new DeleteRepliesCallback(this), true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Zeroes every displayed weight value before a reload, so a user with no records sees zeros
     * instead of leftover values. The closing refreshBalanceView call needs chartView and
     * weightPercentText to be bound already.
     */
    private void resetWeightValues() {
        currentWeight = 0F;
        currentBmi = 0F;
        lastMeasureTime = 0;
        weightTrend = 0;
        percent = 0;
        refreshBalanceView();
    }

    /**
     * BLE变化状态监听器
     */
    private BroadcastReceiver bleStateReceiver = new DeviceStateReceiver(this);

    /**
     * Listens for the connection, service-discovery, bond and error broadcasts sent with
     * WBYService. onCreate registers it on the host activity only when CONNECT_MODE_BLE is 1 or 2,
     * which matches the unregister condition in onDestroy.
     */
    private void registerBleReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.icare.itmp.BROADCAST_CONNECTION_STATE");
        intentFilter.addAction("com.icare.itmp.BROADCAST_SERVICES_DISCOVERED");
        intentFilter.addAction("com.icare.itmp.BROADCAST_BOND_STATE");
        intentFilter.addAction("com.icare.itmp.BROADCAST_ERROR");
        getActivity().registerReceiver(bleStateReceiver, intentFilter);
    }

    /**
     * BLE是否可用
     */
    boolean bluetoothReady = false;

    /**
     * 是否已请求打开蓝牙
     */
    private boolean bluetoothEnableRequested = false;

    /**
     * 蓝牙开关状态监听器
     */
    BroadcastReceiver bluetoothStateReceiver = new BluetoothStateReceiver(this);

    /**
     * Skipped when there is no token. Otherwise it posts the token with type 0, and PointCallback
     * handles the reply.
     */
    final void loadAccountCoin() {
        if (TextUtils.isEmpty(UserManager.getToken())) {
            return;
        }

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", UserManager.getToken());
        params.put("type", "0");
        RequestHelper.requestJson(activity, "https://api.slimapp.example/thin/api/v1/user/account_coin", params,
                new PointCallback(this), true);
    }

    /**
     * 从服务器获取到抽奖结束的时间
     */
    private void loadLotteryEndTime() {
        // The lottery entry is hidden before the request, so it stays hidden unless
        // LotteryRulesCallback makes it visible. The request carries no parameters.
        lotteryView.setVisibility(View.GONE);
        RequestHelper.requestJson(activity, "https://promo.slimapp.example/promotion-2019/api/v1/vote/end_time_for_draw", null,
                new LotteryRulesCallback(this), false);
    }

    /**
     * 检查是否有推荐文章
     */
    private void checkArticleRecommend() {
        // Article recommendations only apply to a signed-in user in normal mode.
        // StatusVisibilityCallback receives the reply.
        if (ThinApp.visitorMode || ThinApp.checkInMode || ThinApp.eventMode) {
            return;
        }
        if (TextUtils.isEmpty(UserManager.getCurrentUser().token)) {
            return;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", UserManager.getCurrentUser().token);
        RequestHelper.requestJson(activity, "https://api.slimapp.example/thin/api/v1/diagnosis/is_article_recommend", params,
                new StatusVisibilityCallback(this), false);
    }

    /**
     * 用户签到
     */
    private void requestUserSign() {
        // Posts the sign-in for the current token. initViews2 calls this only when more than six
        // hours have passed since the stored sign time, and SignCallback handles the reply.
        if (TextUtils.isEmpty(UserManager.getToken())) {
            return;
        }
        final Map<String, String> params = new HashMap<String, String>();
        params.put("token", UserManager.getToken());
        RequestHelper.requestJson(activity, "https://api.slimapp.example/thin/api/v1/user/user_sign", params,
                new SignCallback(this), true);
    }

    /**
     * 获取体重历史列表
     */
    private void loadWeightHistory() {
        // Requests the first page of up to 30 server weight records for the current user, and
        // WeightSyncCallback handles the reply. It returns silently when there is no current user.
        if (UserManager.getCurrentUser() == null) {
            return;
        }
        final Map<String, String> params = new HashMap<String, String>();
        params.put("token", UserManager.getCurrentUser().token);
        params.put("size", String.valueOf(30));
        params.put("page", "1");
        RequestHelper.requestJson(activity, "https://api.slimapp.example/thin/api/v1/weight/get_weight.json", params,
                new WeightSyncCallback(this), false);
    }

    /**
     * 刷新主界面秤
     */
    final void refreshBalanceView() {
        // Pushes the current weight state into the header widgets and derives bodyState for the
        // fall animation. chartView and weightPercentText are used without a null check, so this
        // must only run after initViews2 has bound them.
        if (balanceView != null) {
            // Check-in and event modes leave the measurement time off the scale view.
            if (!ThinApp.checkInMode && !ThinApp.eventMode) {
                balanceView.setTime(CommonUtils.getTimeAgo(lastMeasureTime));
            }
            balanceView.setWeight(currentWeight, currentBmi, weightTrend);
        }
        // The BMI is rounded in place, so the field itself changes and not only the text shown.
        if (currentBmi >= 0 && bmiText != null) {
            currentBmi = CommonUtils.roundOneDecimal(currentBmi);
            bmiText.setText(String.valueOf(currentBmi));
        }
        chartView.setWeightData(WeightQuery.getRecentWeights(activity), UserManager.getCurrentUser().target_weight);
        // bodyState comes from the trend, the BMI compared with 18.5, and a 1 kg change. Trend 1
        // (newer reading heavier) gives 3 or 2 above BMI 18.5, and 1 or 0 at or below it. Trend 2
        // (newer lighter) gives 1 or 0 above 18.5, and 3 or 2 at or below it. The first of each
        // pair applies when weightDelta exceeds 1. Example: BMI 24 and 1.5 kg heavier give 3. No
        // trend, or visitor mode, gives 4.
        if (weightTrend != 0 && !ThinApp.visitorMode) {
            if (weightTrend == 1) {
                if (currentBmi > 18.5) {
                    bodyState = !(weightDelta > 1f) ? 2 : 3;
                } else {
                    bodyState = weightDelta > 1f ? 1 : 0;
                }
            } else {
                if (currentBmi > 18.5) {
                    bodyState = weightDelta > 1f ? 1 : 0;
                } else {
                    bodyState = !(weightDelta > 1f) ? 2 : 3;
                }
            }
        } else {
            bodyState = 4;
        }
        weightPercentText.setText(String.valueOf(percent));
    }

    /**
     * 连接沃莱秤
     */
    private void connectBleDevice() {
        // Needs a device name from BleScanner, which is passed to WBYService as the device address
        // extra. The service is started first and then bound with flags 0; without
        // BIND_AUTO_CREATE a bind only attaches to a running service, so startService is what lets
        // the bind connect. Stage 3 in CONNECT_MODE_NONE is the connecting stage that
        // connectWithRetry branches on.
        if (getActivity() == null) {
            return;
        }
        if (BleScanner.getInstance().deviceName == null) {
            return;
        }
        Intent intent = new Intent(ThinApp.instance, WBYService.class);
        intent.putExtra("com.icare.itmp.EXTRA_DEVICE_ADDRESS", BleScanner.getInstance().deviceName);
        ThinApp.instance.startService(intent);
        getActivity().bindService(intent, serviceConnection, 0);
        balanceView.setState("正在连接沃莱称");
        ThinApp.CONNECT_MODE_NONE = 3;
    }

    /**
     * 蓝牙服务的连接器
     */
    private ServiceConnection serviceConnection = new BodyFatServiceConnection(this);

    /**
     * Reads a bundle built by sendBodyFatMessage. The scale view follows every reading, but only
     * status 4 triggers the server body-fat calculation through requestBodyFatAlgorithm. A bundle
     * without data is ignored.
     */
    void handleBodyFatBundle(Bundle msg) {
        BodyFatData data = (BodyFatData) msg.getSerializable("data");
        if (data == null) {
            return;
        }
        float weight = (float) data.getWeight();
        if (balanceView != null) {
            balanceView.setWeight(weight);
        }
        int status = msg.getInt("status");
        if (status == 4) {
            requestBodyFatAlgorithm(data);
            Logger.debug("csy-status", "4");
            Logger.info("csy", data.showString());
        }
    }

    /**
     * 刷新云麦用户
     *
     * @param forceRefresh true：强制刷新
     */
    public static void refreshFenvatiaUser(boolean forceRefresh) {
        // Clears the bound flag first, then sets it again only when three things hold: the cached
        // login JSON was saved less than an hour ago, FenvaTiaHttpManager.analysisSwitchUser
        // accepts it, and forceRefresh is false. Math.abs also accepts a clock that moved
        // backwards. With forceRefresh true the cache is still analysed but the flag stays false.
        // A missing or unparsable cache ends in the catch with the flag false.
        try {
            ThinApp.fenvatiaUserBound = false;
            long refreshTime = PrefsHelper.getLong(ThinApp.instance, "prefs_fenvatia_user_time", 0L);
            long currentTime = System.currentTimeMillis();
            if (Math.abs(currentTime - refreshTime) < 60 * 60 * 1000) {
                String fenvatiaLoginUserStr = PrefsHelper.getString(ThinApp.instance, "prefs_fenvatia_user", null);
                JSONObject fenvatiaJson = new JSONObject(fenvatiaLoginUserStr);
                if (FenvaTiaHttpManager.analysisSwitchUser(fenvatiaJson, false) && !forceRefresh) {
                    ThinApp.fenvatiaUserBound = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void requestData() {
        // Overrides the base list fetch. Only normal mode with a token asks for today's reminders,
        // sending the current epoch time, and the reply goes to the base class's requestCallback.
        if (ThinApp.visitorMode || ThinApp.checkInMode || ThinApp.eventMode) {
            return;
        }

        if (TextUtils.isEmpty(UserManager.getCurrentUser().token)) {
            return;
        }
        final Map<String, String> params = new HashMap<String, String>();
        params.put("token", UserManager.getCurrentUser().token);
        params.put("current_time", String.valueOf(System.currentTimeMillis()));
        RequestHelper.requestJson(activity, "https://api.slimapp.example/thin/api/v1/reminder/list_today_reminder.json", params,
                requestCallback, false);
    }

    /**
     * 加载活动中的体重信息
     */
    public void loadWeightInfo() {
        // Guarded only by weightInfoLoaded. There is no token check here, and weightInfoCallback
        // receives the reply.
        if (weightInfoLoaded) {
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", UserManager.getToken());
        RequestHelper.requestJson(activity, "https://api.slimapp.example/thin/api/v1/activity/get_weight_info.json", params,
                weightInfoCallback, false);
    }

    /**
     * 获取最新的体重测量结果
     */
    public void loadLatestWeight() {
        //最新的两组数据
        resetWeightValues();
        Cursor cursor = null;
        try {
            // Reads at most the two newest records for the current user (or visitor id -1), newest
            // first. Row 0 becomes the current weight, BMI and time, and the weight is copied into
            // the current user. Row 1 goes to updateWeightTrend as the older value. Example: 60.0
            // then 61.0 gives trend 2, weightDelta 1.0, and the percent for a -1.0 change, 74.909
            // before rounding.
            cursor = activity.getContentResolver().query(ThinContract.Weight.contentUri, new String[]{"weight", "bmi", "create_time"},
                    "weight_user_id=?", new String[]{ThinApp.visitorMode ? "-1" : UserManager.getCurrentUser().userId}, "create_time DESC limit 2");
            if (cursor != null && cursor.getCount() > 0) {
                int i = 0;
                while (cursor.moveToNext()) {
                    if (i == 0) {
                        //最新的数据
                        currentWeight = cursor.getFloat(0);
                        UserManager.getCurrentUser().weight = currentWeight;
                        currentBmi = cursor.getFloat(1);
                        lastMeasureTime = cursor.getLong(2);
                    } else {
                        updateWeightTrend(cursor.getFloat(0), false);
                    }
                    i++;
                }
                // With a single record there is nothing to compare, so the trend is cleared and
                // calculatePercent uses its fixed table: up to 50 kg gives 76.2, up to 70 kg gives
                // 46.3, and heavier gives 24.3.
                if (cursor.getCount() == 1) {
                    weightTrend = 0;
                    calculatePercent(currentWeight, 0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        //更新界面
        refreshBalanceView();
    }

    /**
     * 显示蓝牙已连接
     */
    public void showBleConnected() {
        // Stage 4 in CONNECT_MODE_NONE is the value that connectWithRetry treats as connected on
        // the WBYService path. The address toast appears only when PathConfig.enabled is set.
        ThinApp.CONNECT_MODE_NONE = 4;
        if (balanceView != null) {
            balanceView.setState("已连接蓝牙秤");
            balanceView.setBalanceAnim(1);
            Logger.debug("csy-wolai-connect", " 3");
            if (PathConfig.enabled) {
                ToastUtil.showText(getActivity(), "沃莱:" + bleAddress);
            }
        }
    }

    /**
     * 系统消息加载
     */
    public void loadSystemMessage() {
        // onResume calls this only while systemMessageShown is false and the active user is also
        // the current user. systemMessageCallback handles the reply.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("type", "1");
        RequestHelper.requestJson(activity, "http://api.slimapp.example/thin/api/v1/system/system_message", params, systemMessageCallback, false);
    }

    /**
     * 签到消息check
     */
    public void checkSignin() {
        if (!CommonUtils.isLoggedIn()) {
            return;
        }
        // If the stored timestamp shows the sign-in message was already displayed today, this goes
        // straight to loadWeightInfo. Otherwise signinMessageCallback receives the server message.
        // Logged-out users get neither.
        long displayTime = PrefsHelper.getLong(activity, "prefs_key_show_sign_message", 0L);
        if (CommonUtils.isTodayTimestamp(displayTime)) {
            //当天已提醒，直接获取体重
            loadWeightInfo();
            return;
        }

        HashMap<String, String> params = new HashMap<String, String>();
        RequestHelper.requestJson(activity, "http://api.slimapp.example/thin/api/v1/system/signin_message", params, signinMessageCallback, false);
    }

    public void showDeviceChooser() {
        // Not offered when CONNECT_MODE_BLE is 1. The SDK's current device is added to
        // scannedDevices first, so it appears even if no scan reported it. Choosing a different
        // address logs out of the SDK and restarts its connection timer; choosing the current one
        // does nothing.
        if (ThinApp.CONNECT_MODE_BLE == 1) {
            return;
        }
        String address = ClientBleFactory.getInstance().getDevicesAddress();
        if (!TextUtils.isEmpty(address)) {
            scannedDevices.put(address, ClientBleFactory.getInstance().getDevicesName());
        }
        if (scannedDevices.size() != 0) {
            // Map iteration order decides the list order. Only addresses are shown; the names stay
            // in the map.
            final String[] devices = new String[scannedDevices.size()];
            int i = 0;
            for (Map.Entry<String, String> e : scannedDevices.entrySet()) {
                devices[i] = e.getKey();
                i++;
            }
            new AlertDialog.Builder(activity)
                    .setTitle("当前地址：" + ClientBleFactory.getInstance().getDevicesAddress())
                    .setItems(devices, (dialog, which) -> {
                        String selected = devices[which];
                        if (!TextUtils.equals(selected, ClientBleFactory.getInstance().getDevicesAddress())) {
                            ClientBleFactory.getInstance().Logout();
                            ClientBleFactory.getInstance().startConnTimer(activity);
                        }
                    }).show();
        }
    }

    @Override
    public void onDestroy() {
        // The static service would otherwise keep delivering data to this destroyed fragment, so
        // its listener is cleared first.
        super.onDestroy();
        if (bodyFatService != null) {
            bodyFatService.setOnBodyFatDataListener(null);
        }
        try {
            // The shared device map is cleared only for a master user. Exceptions here are
            // swallowed so the rest of the teardown still runs.
            if (!ThinApp.visitorMode && UserManager.getCurrentUser().master) {
                scannedDevices.clear();
            }
            if (ThinApp.CONNECT_MODE_BLE == 2
                    || ThinApp.CONNECT_MODE_BLE == 0) {
                ClientBleFactory.getInstance().clearBleBusinessListener();
            }
        } catch (Exception e1) {
        }
        // The chooser dialog only exists in mode 2, where onCreate creates it.
        if (ThinApp.CONNECT_MODE_BLE == 2) {
            if (chooseDialog != null && chooseDialog.isShowing()) {
                chooseDialog.dismiss();
            }
        }
        // Receivers and the service binding belong to modes 1 and 2, mirroring onCreate and
        // onStart. Unregistering a receiver or unbinding a service that is not registered throws,
        // and the catch blocks absorb that.
        if (ThinApp.CONNECT_MODE_BLE == 1 || ThinApp.CONNECT_MODE_BLE == 2) {
            try {
                // A visitor still at scanning stage 2 has BleScanner released, on API levels above
                // 18 only, and the stage reset to 1.
                if (ThinApp.visitorMode && ThinApp.CONNECT_MODE_NONE == 2) {
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        BleScanner.getInstance().release();
                        ThinApp.CONNECT_MODE_NONE = 1;
                    }
                }
                getActivity().unregisterReceiver(bleStateReceiver);
                getActivity().unregisterReceiver(bluetoothStateReceiver);
                getActivity().unbindService(serviceConnection);
            } catch (Error e2) {
            } catch (Exception e) {
                Logger.debug("csy-exception", e.toString());
            }
        }
    }

    @Override
    public void onScanFailed() {
        // Moves on to connectBleDevice, which does nothing unless BleScanner already holds a
        // device name. The debug toast appears only with PathConfig.enabled.
        connectBleDevice();
        Logger.debug("csy-device-searched", "wolai");
        if (PathConfig.enabled) {
            ToastUtil.show(getActivity(), "沃莱");
        }
    }

    @Override
    public void onFailure() {
        // The bind-failed text appears only when bluetoothState is 4. Message 1 is then posted to
        // the save-weight handler. It is the same message that clearDataListener and
        // connectWithRetry send under the bind-user log tag.
        if (ThinApp.bluetoothState == 4) {
            if (balanceView != null) {
                balanceView.setState("绑定失败");
            }
        }
        if (handler != null) {
            handler.sendEmptyMessage(1);
        }
        Logger.debug("csy-bind-user", "3");
    }

    @Override
    public void onResume() {
        super.onResume();

        // System messages load while systemMessageShown stays false, and only when the active user
        // equals the current user.
        boolean equals = TextUtils.equals(UserManager.getActiveUser().userId, UserManager.getCurrentUser().userId);
        if (!systemMessageShown && equals) {
            loadSystemMessage();
        }

        if (CommonUtils.isLoggedIn()) {
            // ThinApp.weightUpdated is a one-shot flag. It is cleared before the reload, so each
            // update triggers one reload.
            if (ThinApp.weightUpdated) {
                ThinApp.weightUpdated = false;
                loadLatestWeight();
            } else {
                // Without a pending update, the header is redrawn only when the scale view's
                // weight differs from currentWeight, for example after a live reading that
                // onResponse displayed but did not save.
                if (balanceView != null && !ThinApp.checkInMode && !ThinApp.eventMode) {
                    balanceView.setUser(UserManager.getCurrentUser().nickName);
                    if (balanceView.getWeight() != currentWeight) {
                        refreshBalanceView();
                    }
                }
            }
            if (chartView != null && chartView.getTargetWeight() != UserManager.getCurrentUser().target_weight) {
                chartView.setTargetWeight(UserManager.getCurrentUser().target_weight);
            }
            // Listeners are set again on every resume: FenvaTiaHttpManager in modes 0 and 2, and
            // the static bodyFatService whenever one is bound.
            if (ThinApp.CONNECT_MODE_BLE == 2 ||
                    ThinApp.CONNECT_MODE_BLE == 0) {
                FenvaTiaHttpManager.setListener(this);
            }
            if (bodyFatService != null) {
                bodyFatService.setOnBodyFatDataListener(this);
            }

            // The per-user preference defaults to true, so a user who never opened the
            // recommendations sees the "updated" text. The btn_recommend click stores false.
            if (recommendStateText != null
                    && PrefsHelper.getBoolean(activity, "prefs_recommend_update" + UserManager.getCurrentUserId(), true)) {
                recommendStateText.setText("您的降重情况分析更新啦!");
            } else {
                recommendStateText.setText("查看为您量身定制的推荐文章");
            }
        } else {
            balanceView.setState("嗨 一起来瘦啦!");
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // On API 18 and up, in modes 1 and 2, this binds to WBYService again with flags 0. That
        // attaches only to a service that is already running, and only when BleScanner remembers a
        // device name and the device has an adapter.
        if ((ThinApp.CONNECT_MODE_BLE == 2 || ThinApp.CONNECT_MODE_BLE == 1)
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if (BluetoothAdapter.getDefaultAdapter() != null && BleScanner.getInstance().deviceName != null) {
                Intent intent = new Intent(getActivity(), WBYService.class);
                getActivity().bindService(intent, serviceConnection, 0);
            }
        }
    }

    @Override
    public void onClickBalance() {
        // Logged-in non-visitors open MetricsActivity with their user id. A logged-out user is
        // sent to SplashActivity in login mode as a new task that clears the current one.
        if (CommonUtils.isLoggedIn()) {
            if (!ThinApp.visitorMode) {
                openPage(new Intent(activity, MetricsActivity.class).putExtra("id", ThinApp.visitorMode ? "-1" : UserManager.getCurrentUser().userId));
            }
        } else {
            Intent intent = new Intent(activity, SplashActivity.class).putExtra("login", true).putExtra("kick", false);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
        }
    }

    @Override
    public void onClickClose() {
        activity.finish();
    }

    @Override
    public void onClickGuide() {
        openPage(new Intent(activity, HelpActivity.class));
    }

    @Override
    public void onClickHelp() {
        // Opens the connection instructions in WebViewActivity, passing the page title as the name
        // extra.
        openPage(new Intent(activity, WebViewActivity.class).putExtra("url", "http://api.slimapp.example/thin/static/instruction/index.html").putExtra("name", "连接说明"));
    }

    @Override
    public void onLongClickBalance() {
        // The device chooser is reachable by long press only when PathConfig.enabled is set.
        if (PathConfig.enabled) {
            showDeviceChooser();
        }
    }

    /**
     * 云麦秤回调
     */
    @Override
    public void onResponse(BleResponse response) {
        // Follows the SDK's connection sequence. A scan start clears scannedDevices and records
        // state 2. Each found device is stored and records state 3. A GATT connection records
        // state 4 and sends a sync command. SUCCESS carries user-sync, live or stable weight data.
        // DISCONNECT and FAIL only update the scale view.
        if (response == null) {
            return;
        }

        if (response.getCode() == BleResponse.BleResponseCode.STARTSCANNER) {
            scannedDevices.clear();
            // The state is raised to 2 only when ThinApp.bluetoothState is below 2, so a new scan
            // does not roll back a later stage.
            if (ThinApp.bluetoothState < 2) {
                PrefsHelper.setBluetoothState(activity, 2);
            }
            if (balanceView != null) {
                balanceView.setState("正在连接您的智能秤...");
                balanceView.setBalanceAnim(2);
            }
        } else if (response.getCode() == BleResponse.BleResponseCode.FOUNDDEVICES) {
            scannedDevices.put(response.getBleaddress(), response.getBlename());
            // While no SDK user is bound, each found device immediately triggers
            // startConnAssignBle with null.
            if (!ThinApp.fenvatiaUserBound) {
                PrefsHelper.setBluetoothState(activity, 3);
                ClientBleFactory.getInstance().startConnAssignBle(null);
            }
            Logger.info("TH.Fragment", "find device getname:" + response.getBlename() + " address:" + response.getBleaddress());
        } else if (response.getCode() == BleResponse.BleResponseCode.BLEGATTSUCCESS) {
            PrefsHelper.setBluetoothState(activity, 4);
            Logger.info("TH.Fragment", "连接成功， 蓝牙地址：" + response.getBleaddress());
            // The command string is sent as given. Its completion reaches clearDataListener, which
            // posts handler message 1.
            ClientBleFactory.getInstance().syncBledataToDevices(new String[]{"0d041216"}, clearDataListener);
            Logger.info("csy", "response");
            if (balanceView != null) {
                balanceView.setState("正在绑定用户...");
            }
        } else if (response.getCode() == BleResponse.BleResponseCode.SUCCESS) {
            String result = response.getResult();
            // A SUCCESS reply implies a connection, so state 4 is recorded again if
            // ThinApp.bluetoothState holds anything else.
            if (ThinApp.bluetoothState != 4) {
                PrefsHelper.setBluetoothState(activity, 4);
            }
            if (result != null && result.length() > 0) {
                // A null or empty result is ignored. User-sync replies end handling. Live readings
                // only update the display after CommonUtils.roundOneDecimal. Stable readings go to
                // handleBleData for the 12-second check and server parsing.
                if (response.hasSyncUser()) {
                    return;
                } else if (response.hasScaleingData()) {
                    float weight = CommonUtils.roundOneDecimal(response.getWeight());
                    balanceView.setWeight(weight);
                } else if (response.hasScaleStableData()) {
                    handleBleData(response, result);
                }
            }
        } else if (response.getCode() == BleResponse.BleResponseCode.DISCONNECT || response.getCode() == BleResponse.BleResponseCode.FAIL) {
            Logger.info("TH.Fragment", "连接蓝牙" + response.getBlename() + "失败， 地址：" + response.getBleaddress());
            // The failure text appears only once connectWithRetry has found an enabled adapter and
            // set bluetoothReady.
            if (bluetoothReady && balanceView != null) {
                balanceView.setState("连接失败");
                balanceView.setBalanceAnim(1);
                Logger.debug("csy-error", "fenvatia-disconnect");
            }
        }
    }

    void connectWithRetry(int retry) {
        // Runs one connection attempt. It registers listeners per stack (ClientBleFactory in modes
        // 0 and 2, BleScanner in modes 1 and 2) and checks the adapter. Then the recorded stage
        // decides whether to bind the user, report connected, wait, or start a scan or SDK
        // connection. Logged-out users only see the greeting.
        if (!CommonUtils.isLoggedIn()) {
            balanceView.setState("嗨 一起来瘦啦!");
            return;
        }
        try {
            if (ThinApp.CONNECT_MODE_BLE == 0
                    || ThinApp.CONNECT_MODE_BLE == 2) {
                ClientBleFactory.getInstance().addBleBusinessListener(this);
            }
            if (ThinApp.CONNECT_MODE_BLE == 1
                    || ThinApp.CONNECT_MODE_BLE == 2) {
                BleScanner.getInstance().setListener(this);
            }
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (CommonUtils.isLoggedIn()) {
                if (bluetoothAdapter == null) {
                    balanceView.setState("设备不支持蓝牙");
                    return;
                }
                // A disabled adapter records state 1 and asks the system to enable Bluetooth once
                // per fragment instance. The result comes back to onActivityResult with request
                // code 110, which calls this again with no retries.
                if (!bluetoothAdapter.isEnabled()) {
                    PrefsHelper.setBluetoothState(activity, 1);
                    balanceView.setState("未打开蓝牙");
                    if (!bluetoothEnableRequested) {
                        bluetoothEnableRequested = true;
                        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        openPageForResult(enableBtIntent, 110);
                    }
                    return;
                }
                bluetoothReady = true;
                // Mode 0: state 4 with no bound SDK user posts message 1 to bind. State 4 with a
                // bound user just shows connected. State 2 waits for the scan already running. Any
                // other state turns on auto-connect and starts the SDK connection timer.
                if (ThinApp.CONNECT_MODE_BLE == 0) {
                    if (ThinApp.bluetoothState == 4 && !ThinApp.fenvatiaUserBound) {
                        if (handler != null) {
                            handler.sendEmptyMessage(1);
                        }
                        Logger.debug("csy-bind-user", "1");
                    } else if (ThinApp.bluetoothState == 4) {
                        if (balanceView != null) {
                            balanceView.setState("已连接蓝牙秤");
                            balanceView.setBalanceAnim(1);
                        }
                        Logger.debug("csy-fenvatia-connect", "1");
                    } else if (ThinApp.bluetoothState == 2 || ThinApp.bluetoothState == 4) {
                        //scanning
                    } else {
                        if (balanceView != null) {
                            balanceView.setState("正在连接您的智能秤...");
                            balanceView.setBalanceAnim(2);
                        }
                        ClientBleFactory.getInstance().setAutoConn(true);
                        ClientBleFactory.getInstance().startConnTimer(activity);
                        Logger.debug("csy", "调用连接云麦称的方法");
                    }
                } else if (ThinApp.CONNECT_MODE_BLE == 1) {
                    // Mode 1 reads the WBYService stages. Stage 4 sends the user profile again and
                    // shows connected. Stage 3 shows connecting and sends the profile, swallowing
                    // failures. Stage 2 waits for the scan. Any other stage starts a BleScanner
                    // scan.
                    if (ThinApp.CONNECT_MODE_NONE == 4) {
                        bindUserInfos(null);
                        if (balanceView != null) {
                            balanceView.setState("已连接蓝牙秤");
                            balanceView.setBalanceAnim(1);
                        }
                    } else if (ThinApp.CONNECT_MODE_NONE == 3) {
                        if (balanceView != null) {
                            balanceView.setState("正在连接您的智能秤...");
                            balanceView.setBalanceAnim(2);
                        }
                        //scanned, connecting
                        try {
                            bindUserInfos(null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (ThinApp.CONNECT_MODE_NONE == 2) {
                        //scanning
                        if (balanceView != null) {
                            balanceView.setState("正在搜索您的智能秤...");
                            balanceView.setBalanceAnim(2);
                        }
                    } else if (ThinApp.CONNECT_MODE_NONE == 3 || ThinApp.CONNECT_MODE_NONE == 2) {
                        //scanning 或者 scanned, connecting
                    } else {
                        BleScanner.getInstance().startScan();
                        if (balanceView != null) {
                            balanceView.setState("正在搜索您的智能秤...");
                            balanceView.setBalanceAnim(2);
                        }
                    }
                } else if (ThinApp.CONNECT_MODE_BLE == 2) {
                    // Mode 2 checks the SDK state before the BleScanner stages, so an SDK
                    // connection decides first; stages 4, 3 and 2 then behave as in mode 1. The
                    // chooser dialog is dismissed once a connection is known, and no new scan
                    // starts while it is showing.
                    if (ThinApp.bluetoothState == 4 && !ThinApp.fenvatiaUserBound) {
                        //重新绑定用户
                        if (handler != null) {
                            handler.sendEmptyMessage(1);
                        }
                        Logger.debug("csy-bind-user", "1");
                    } else if (ThinApp.bluetoothState == 4) {
                        //已绑定
                        if (balanceView != null) {
                            balanceView.setState("已连接蓝牙秤");
                            balanceView.setBalanceAnim(1);
                            if (chooseDialog.isShowing()) {
                                chooseDialog.dismiss();
                            }
                        }
                        Logger.debug("csy-fenvatia-connect", "1");
                    } else if (ThinApp.CONNECT_MODE_NONE == 4) {
                        if (balanceView != null) {
                            balanceView.setState("已连接蓝牙秤");
                            balanceView.setBalanceAnim(1);
                            if (chooseDialog.isShowing()) {
                                chooseDialog.dismiss();
                            }
                        }
                        bindUserInfos(null);
                        Logger.debug("csy-wolai-connect", "1");
                    } else if (ThinApp.CONNECT_MODE_NONE == 3) {
                        if (balanceView != null) {
                            balanceView.setState("正在连接您的智能秤...");
                            balanceView.setBalanceAnim(2);
                        }
                        //scanned, connecting
                        if (chooseDialog.isShowing()) {
                            chooseDialog.dismiss();
                        }
                        try {
                            bindUserInfos(null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (ThinApp.CONNECT_MODE_NONE == 2) {
                        //scanning
                        if (balanceView != null) {
                            balanceView.setState("正在搜索您的智能秤...");
                            balanceView.setBalanceAnim(2);
                        }
                    } else if (ThinApp.bluetoothState == 4 || ThinApp.bluetoothState == 2
                            || ThinApp.CONNECT_MODE_NONE == 3 || ThinApp.CONNECT_MODE_NONE == 2) {
                        //scanning 或者 scanned, connecting
                    } else {
                        if (chooseDialog.isShowing()) {
                            return;
                        }
                        BleScanner.getInstance().startScan();
                        if (balanceView != null) {
                            balanceView.setState("正在搜索您的智能秤...");
                            balanceView.setBalanceAnim(2);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // An exception reinitialises the SDK in modes 0 and 2 and, if retry is positive, tries
            // again after a 500 ms pause. retry 2 allows three attempts in all; retry 0 allows
            // none after the first.
            if (ThinApp.CONNECT_MODE_BLE == 0
                    || ThinApp.CONNECT_MODE_BLE == 2) {
                ClientBleFactory.getInstance().init(ThinApp.instance);
            }
            if (retry > 0) {
                int rTime = retry - 1;
                try {
                    Thread.sleep(500);
                } catch (Exception e1) {
                }
                connectWithRetry(rTime);
            }
        }
    }

    /**
     * 将今日提醒写入任务表
     *
     * @param json 提醒列表
     * @return 是否处理成功
     */
    @Override
    protected boolean handleResponse(JSONObject json) {
        // Turns today's reminder reply into up to seven mission rows, inserted with one bulkInsert
        // into ThinContract.Mission. Slots 1 to 3 hold meal entries by array index and slots 4 to
        // 6 hold weigh-in entries. Slot 0, and any slot whose entry is not due at the current
        // hour, stays null. Returns true only when the provider reports inserted rows; any
        // exception returns false.
        try {
            JSONObject jsonObject = json.optJSONObject("data");
            int status = jsonObject.optInt("status");//绑定状态
            ContentValues[] values = new ContentValues[7];

            Calendar calendar = Calendar.getInstance();
            // Minutes since midnight, used to mark overdue weigh-ins. For example, 14:30 gives
            // 870.
            int categoryTime = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
            // Server meal recommendations are read only when status is 0. The same status goes
            // into every row's bind_state.
            if (status == 0) {
                JSONArray dietRecommend = jsonObject.getJSONArray("diet_recommend");
                if (dietRecommend != null) {
                    final int length = dietRecommend.length();
                    for (int i = 0; i < length; i++) {
                        boolean showZaoCan = false, showWuCan = false, showWanCan = false;
                        long currentTime = System.currentTimeMillis();
                        Calendar mCalendar = Calendar.getInstance();
                        JSONObject obj = dietRecommend.getJSONObject(i);
                        String mealType = obj.optString("type");
                        mCalendar.setTimeInMillis(currentTime);
                        int hour = mCalendar.get(Calendar.HOUR_OF_DAY);

                        // Meal windows by current hour: type 1 from 23:00 to 10:59, type 2 from
                        // 11:00 to 13:59, and type 3 from 14:00 to 22:59. So at most one meal type
                        // is due at a time, and an unknown type is never shown.
                        switch (mealType) {
                            case "1":
                                if (hour < 11 || hour >= 23) {
                                    showZaoCan = true;
                                } else {
                                    showZaoCan = false;
                                }
                                break;
                            case "2":
                                if (hour >= 11 && hour < 14) {
                                    showWuCan = true;
                                } else {
                                    showWuCan = false;
                                }
                                break;
                            case "3":
                                if (hour >= 14 && hour < 23) {
                                    showWanCan = true;
                                } else {
                                    showWanCan = false;
                                }
                                break;
                        }

                        if (showZaoCan || showWuCan || showWanCan) {
                            ContentValues value = new ContentValues();
                            value.put("type", mealType);
                            // The reminder time is reduced to local hour and minutes, so 08:05
                            // gives mission_time 8 × 60 + 5 = 485 and display_time 8:05. The
                            // mission name follows the array position, not the type.
                            calendar.setTimeInMillis(obj.optLong("time"));
                            int hourS = calendar.get(Calendar.HOUR_OF_DAY);
                            int mins = calendar.get(Calendar.MINUTE);
                            value.put("state", 3);
                            String minute = mins < 10 ? "0" + mins : String.valueOf(mins);
                            value.put("mission_time", hourS * 60 + mins);
                            value.put("display_time", hourS + ":" + minute);
                            value.put("content", obj.optString("content"));
                            value.put("mission_name", i == 0 ? "推荐早餐" : i == 1 ? "推荐午餐" : "推荐晚餐");
                            value.put("bind_state", status);
                            values[i + 1] = value;
                        }
                    }
                }

            }

            JSONObject reminderVO = jsonObject.optJSONObject("reminderVO");
            if (reminderVO != null) {
                // getJSONArray throws when the key is missing, which ends the whole method through
                // the catch and returns false.
                JSONArray weightArray = reminderVO.getJSONArray("weight_reminder_vos");
                if (weightArray != null) {
                    final int length = weightArray.length();
                    int morStatus = jsonObject.optInt("mor_weight");
                    int eveStatus = jsonObject.optInt("eve_weight");
                    JSONArray morWeight = jsonObject.optJSONArray("morWeight");
                    // Morning history is read newest first. The first weight is the latest, and
                    // each later entry overwrites morCompare, so the stored difference is against
                    // the last entry. Example: [60.0, 60.5] gives latest 60.0, compare -0.5 and
                    // firstMor false. With fewer than two entries, firstMor stays true and compare
                    // stays -1.
                    double morLatest = -1, morCompare = -1;
                    boolean firstMor = true;
                    if (morWeight != null) {
                        for (int i = 0; i < morWeight.length(); i++) {
                            JSONObject obj = morWeight.getJSONObject(i);
                            if (i == 0) {
                                morLatest = obj.optDouble("weight");
                            } else {
                                firstMor = false;
                                morCompare = morLatest - obj.optDouble("weight");
                            }
                        }
                    }

                    // Evening history uses the same newest-first rule: eveLatest is the first
                    // weight and eveCompare is its difference from the last entry.
                    JSONArray eveWeight = jsonObject.optJSONArray("eveWeight");
                    double eveLatest = -1, eveCompare = -1;
                    boolean firstEve = true;
                    if (eveWeight != null) {
                        for (int i = 0; i < eveWeight.length(); i++) {
                            JSONObject obj = eveWeight.getJSONObject(i);
                            if (i == 0) {
                                eveLatest = obj.optDouble("weight");
                            } else {
                                firstEve = false;
                                eveCompare = eveLatest - obj.optDouble("weight");
                            }
                        }
                    }

                    // The loop also stops after three entries, because slots 4 to 6 are the last
                    // ones in values.
                    for (int i = 0; i < length && i + 4 < values.length; i++) {
                        JSONObject obj = weightArray.getJSONObject(i);
                        ContentValues value = new ContentValues();
                        int type = obj.optInt("type");
                        value.put("type", type);
                        int missionState = 0;
                        boolean showWeight = false;
                        long currentTime = System.currentTimeMillis();
                        Calendar mCalendar = Calendar.getInstance();
                        mCalendar.setTimeInMillis(currentTime);
                        int hour = mCalendar.get(Calendar.HOUR_OF_DAY);

                        // Type 4 is due from 03:00 to 11:59 and type 5 at every other hour. Other
                        // types are never shown.
                        if (type == 4) {
                            //早称重
                            if (hour < 3 || hour >= 12) {
                                showWeight = false;
                            } else {
                                showWeight = true;
                            }
                        } else if (type == 5) {
                            //晚称重
                            if (hour < 12 && hour >= 3) {
                                showWeight = false;
                            } else {
                                showWeight = true;
                            }
                        }

                        if (showWeight) {
                            calendar.setTimeInMillis(obj.optLong("time_out_date"));
                            int hourS = calendar.get(Calendar.HOUR_OF_DAY);
                            int mins = calendar.get(Calendar.MINUTE);
                            // A weigh-in reported done gets state 1. Otherwise it gets 2 once the
                            // current minute of the day has passed the due time, and 0 before
                            // that. Example: due 08:00 (480) checked at 14:30 (870) gives 2.
                            boolean done = type == 4 ? (morStatus == 1) : (eveStatus == 1);
                            int missionTime = hourS * 60 + mins;
                            value.put("mission_time", missionTime);
                            if (done) {
                                missionState = 1;
                            } else {
                                missionState = categoryTime > missionTime ? 2 : 0;
                            }
                            value.put("state", missionState);

                            // A done entry carries the latest weight as data, plus either the
                            // difference from the earlier weight or, when there is none, the
                            // encouragement text. An undone entry gets the text only when no
                            // comparison exists.
                            if (type == 4) {
                                if (done) {
                                    value.put("data", morLatest);
                                    if (firstMor) {
                                        value.put("content", "我们期待着你的每一次蜕变~");
                                    } else {
                                        value.put("content", morCompare);
                                    }
                                } else {
                                    if (firstMor) {
                                        value.put("content", "我们期待着你的每一次蜕变~");
                                    }
                                }
                            } else {
                                if (done) {
                                    value.put("data", eveLatest);
                                    if (firstEve) {
                                        value.put("content", "我们期待着你的每一次蜕变~");
                                    } else {
                                        value.put("content", eveCompare);
                                    }
                                } else {
                                    if (firstEve) {
                                        value.put("content", "我们期待着你的每一次蜕变~");
                                    }
                                }
                            }

                            value.put("display_time", hourS + ":" + (mins < 10 ? "0" + mins : String.valueOf(mins)));
                            if (type == 4) {
                                value.put("mission_name", "早称重");
                            } else if (type == 5) {
                                value.put("mission_name", "晚称重");
                            }
                            value.put("bind_state", status);
                            values[i + 4] = value;
                        }
                    }
                }
                //早中晚餐
                JSONArray dietReminder = reminderVO.getJSONArray("diet_reminder_vos");
                // Reminder meals use the same hour windows, but take their state from mealsStatus
                // keys 1type to 3type (0 when missing). They are written after the
                // recommendations, so they replace any recommendation in the same slot.
                if (dietReminder != null) {
                    final int length = dietReminder.length();
                    JSONObject mealsStatus = jsonObject.optJSONObject("mealsStatus");
                    if (mealsStatus == null) {
                        mealsStatus = new JSONObject();
                    }
                    int mealOneStatus = mealsStatus.optInt("1type");
                    int mealTwoStatus = mealsStatus.optInt("2type");
                    int mealThreeStatus = mealsStatus.optInt("3type");
                    mealsStatus.optString("1record");
                    mealsStatus.optString("2record");
                    mealsStatus.optString("3record");
                    for (int i = 0; i < length; i++) {
                        boolean showZaoCan = false, showWuCan = false, showWanCan = false;//是否应该显示早中晚餐
                        JSONObject obj = dietReminder.getJSONObject(i);
                        ContentValues value = new ContentValues();
                        String mealType = obj.optString("type");

                        long currentTime = System.currentTimeMillis();
                        Calendar mCalendar = Calendar.getInstance();
                        mCalendar.setTimeInMillis(currentTime);
                        int hour = mCalendar.get(Calendar.HOUR_OF_DAY);
                        String diet = obj.optString("content");

                        switch (mealType) {
                            case "1":
                                showZaoCan = hour >= 23 || hour < 11;
                                value.put("state", mealOneStatus);
                                break;
                            case "2":
                                showWuCan = hour >= 11 && hour < 14;
                                value.put("state", mealTwoStatus);
                                break;
                            case "3":
                                showWanCan = hour >= 14 && hour < 23;
                                value.put("state", mealThreeStatus);
                                break;
                            default:
                                break;
                        }

                        if (showZaoCan || showWuCan || showWanCan) {
                            value.put("type", obj.optString("type"));
                            calendar.setTimeInMillis(obj.optLong("time"));
                            value.put("content", diet);
                            value.put("mission_name", i == 0 ? "推荐早餐" : i == 1 ? "推荐午餐" : "推荐晚餐");
                            value.put("bind_state", status);
                            values[i + 1] = value;
                        }
                    }
                }
            }

            // Null entries in values are passed to the provider as they are.
            int rows = activity.getContentResolver().bulkInsert(ThinContract.Mission.contentUri, values);
            if (rows > 0) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected void onRightClick(View v) {
        // The title's right button is the check-in action. The row the adapter marks as selected
        // is sent as a JSON body_data with ThinApp.groupId, and signinCallback handles the reply.
        // When that position cannot be reached, a toast appears only if there are no records at
        // all.
        if (ThinApp.checkInMode) {
            final CursorAdapter adapter = this.adapter;
            if (adapter instanceof CheckInAdapter) {
                final int position = ((CheckInAdapter) adapter).getSelectedPosition();
                if (!CommonUtils.isLoggedIn()) {
                    return;
                }
                if (cursor != null && cursor.moveToPosition(position)) {
                    try {
                        JSONObject object = new JSONObject();
                        // Local column names are mapped to server keys, for example muscle to
                        // muscle_rate, water to moisture and bmr to basal_metabolism. body_age is
                        // read as an integer and the others as strings.
                        object.put("weight", cursor.getString(cursor.getColumnIndex("weight")));
                        object.put("bmi", cursor.getString(cursor.getColumnIndex("bmi")));
                        object.put("muscle_rate", cursor.getString(cursor.getColumnIndex("muscle")));
                        object.put("moisture", cursor.getString(cursor.getColumnIndex("water")));
                        object.put("protein", cursor.getString(cursor.getColumnIndex("protein")));
                        object.put("visceral_fat", cursor.getString(cursor.getColumnIndex("visceral_fat")));
                        object.put("bone_mass", cursor.getString(cursor.getColumnIndex("bone")));
                        object.put("basal_metabolism", cursor.getString(cursor.getColumnIndex("bmr")));
                        object.put("body_fat_rate", cursor.getString(cursor.getColumnIndex("fat")));
                        object.put("body_age", cursor.getInt(cursor.getColumnIndex("body_age")));

                        HashMap<String, String> params = new HashMap<String, String>();
                        params.put("body_data", object.toString());
                        params.put("token", UserManager.getToken());
                        params.put("group_id", ThinApp.groupId);
                        RequestHelper.requestJson(activity,
                                "https://api.slimapp.example/thin/api/v1/signin/signin.json",
                                params, signinCallback, true);
                    } catch (Exception e) {
                    }
                } else {
                    if (cursor == null || cursor.getCount() == 0) {
                        ToastUtil.showText(activity, "你没有称重记录");
                    }
                }
            }
        }
    }

    @Override
    protected void onOtherClick(View v) {
        switch (v.getId()) {
            case R.id.add_circle:
                if (CommonUtils.isLoggedIn()) {
                    // Manual entry. The first picker gives whole kilograms from 20 to 200 and the
                    // second gives the tenth from 0 to 9; they combine as whole + tenth / 10, so
                    // 60 and 5 save 60.5 kg. Values that fail to parse count as 0.
                    final ChooseDataDialog chooseDataDlg = new ChooseDataDialog(activity, (dialog, values) -> {
                        try {
                            float weight = CommonUtils.parseFloatOrDefault(values[0], 0f) + CommonUtils.parseFloatOrDefault(values[1], 0f) / 10f;
                            // 手动记录
                            saveWeight(weight);
                        } catch (Exception e) {
                        }
                    });
                    // Default picker positions: the whole part of the current weight, or 65 for
                    // gender 1 and 50 otherwise when no weight is known. The tenth is weight × 10
                    // modulo the whole part, so 60.5 gives 605 % 60 = 5.
                    float defWeight = currentWeight > 0 ? (int) currentWeight : UserManager.getCurrentUser().gender == 1 ? 65 : 50;
                    chooseDataDlg.putListData(20, 200, ".", (int) defWeight);
                    float tail = currentWeight > 0 ? (int) (currentWeight * 10 % ((int) currentWeight)) : 0;
                    chooseDataDlg.putListData(0, 9, "kg", (int) tail);
                    chooseDataDlg.show();
                } else {
                    Intent intent = new Intent(activity, SplashActivity.class).putExtra("login", true).putExtra("kick", false);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    activity.startActivity(intent);
                }
                break;
            case R.id.bmi_circle:
                if (CommonUtils.isLoggedIn()) {
                    if (!ThinApp.visitorMode) {
                        openPage(new Intent(activity, MetricsActivity.class).putExtra("id", ThinApp.visitorMode ? "-1" : UserManager.getCurrentUser().userId));
                    }
                } else {
                    // In this dialog the positive button only dismisses; the other button opens
                    // SplashActivity for login.
                    DialogUtils.showConfirmDialog(activity, null, "登录瘦啦，解锁更多精彩功能", "取消", "去登录", (dialog, which) -> {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            dialog.dismiss();
                        } else {
                            Intent intent = new Intent(activity, SplashActivity.class).putExtra("login", true).putExtra("kick", false);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            activity.startActivity(intent);
                            dialog.dismiss();
                        }
                    });
                }
                break;
            case R.id.btn_next:
                if (!CommonUtils.isLoggedIn()) {
                    return;
                }
                // Uploading needs a measured weight above 10 kg. The first event day sends the
                // ThinApp application details with the initial weight, the last day sends the
                // final weight, and other days send a daily weight, each to its own callback.
                if (currentWeight > 10) {
                    if (ThinApp.eventFirstDay) {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("token", UserManager.getToken());
                        params.put("phone", ThinApp.applyPhone);
                        params.put("name", ThinApp.applyName);
                        params.put("store_id", ThinApp.applyStoreId);
                        params.put("initial_weight", String.valueOf(currentWeight));
                        RequestHelper.requestJson(activity, "https://api.slimapp.example/thin/api/v1/activity/apply", params,
                                applyCallback, false);
                    } else if (ThinApp.eventLastDay) {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("token", UserManager.getToken());
                        params.put("weight", String.valueOf(currentWeight));
                        RequestHelper.requestJson(activity, "https://api.slimapp.example/thin/api/v1/activity/end_weighed", params,
                                endWeighedCallback, false);
                    } else {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("token", UserManager.getToken());
                        params.put("weight", String.valueOf(currentWeight));
                        RequestHelper.requestJson(activity, "https://api.slimapp.example/thin/api/v1/activity/weighed", params,
                                weighedCallback, false);
                    }
                } else {
                    ToastUtil.show(activity, "请先称体重！");
                }
                break;
            case R.id.btn_recommend:
                // Opening the recommendations stores false in the per-user update flag, so the
                // default text stays on later resumes.
                if (!ThinApp.visitorMode) {
                    openPage(new Intent(activity, RecommendedArticleActivity.class));
                    PrefsHelper.putBoolean(activity, "prefs_recommend_update" + UserManager.getCurrentUserId(), false);
                    recommendStateText.setText("查看为您量身定制的推荐文章");
                }
                break;
            case R.id.btn_unlogined_record:
                if (!CommonUtils.isLoggedIn()) {
                    DialogUtils.showConfirmDialog(activity, null, "登录瘦啦，解锁更多精彩功能", "取消", "去登录", (dialog, which) -> {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            dialog.dismiss();
                        } else {
                            Intent intent = new Intent(activity, SplashActivity.class).putExtra("login", true).putExtra("kick", false);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            activity.startActivity(intent);
                            dialog.dismiss();
                        }
                    });
                }
                break;
            case R.id.ivLottery:
                activity.startActivity(new Intent(activity, LotteryActivity.class));
                break;
            case R.id.tv_description1:
                try {
                    // Opens an external product page through the system ACTION_VIEW handler.
                    // Failures are only printed.
                    String url = "http://mobile.yangkeduo.com/goods.html?goods_id=51579&ts=1463561815433";//拼多多
                    Uri uri = Uri.parse(url);
                    openPage(new Intent(Intent.ACTION_VIEW, uri));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }


    @Override
    public void onSuccess() {
        // Binding the SDK user succeeded. The bound flag is set only while the scale view exists.
        // In mode 2 the BleScanner scan is stopped and its stage reset to 1, so the other stack no
        // longer searches.
        if (balanceView != null) {
            ThinApp.fenvatiaUserBound = true;
            balanceView.setState("已连接蓝牙秤");
            balanceView.setBalanceAnim(1);
            Logger.debug("csy-fenvatia-connect", "2");
            if (ThinApp.CONNECT_MODE_BLE == 2) {
                BleScanner.getInstance().stopScan();
                ThinApp.CONNECT_MODE_NONE = 1;
            }
        }
    }

    @Override
    public void onDeviceFound() {
        Logger.debug("csy-device-searched", "both");
        // The chooser dialog is a UI object, so the call is posted with runOnUiThread. getActivity
        // must not be null when this arrives.
        getActivity().runOnUiThread(() -> {
            try {
                chooseDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    protected void initViews2(LayoutInflater inflater, View v) {
        // The title shows the event day or the check-in action in those modes and is hidden
        // otherwise. After that, headers are added and mode-specific data is loaded.
        View titleView = v.findViewById(R.id.main_title);
        if (ThinApp.eventMode) {
            if (ThinApp.eventFirstDay) {
                setTitle("参加活动第1天");
            } else if (ThinApp.eventLastDay) {
                setTitle("上传最终体重");
            } else {
                setTitle("参加活动第" + ThinApp.eventDay + "天");
            }
            setLeftImage(R.drawable.icon_back);
            titleView.setBackgroundResource(R.color.transparent);
        } else if (ThinApp.checkInMode) {
            titleView.setBackgroundResource(R.color.transparent);
            setLeftImage(R.drawable.icon_back);
            setRightText("打卡");
        } else {
            titleView.setVisibility(View.GONE);
        }
        // Stored crash logs are sent every time the views are built.
        uploadErrorLogs();
        listView.setEmptyView(null);
        emptyView.setVisibility(View.GONE);

        View balanceHeadView = inflater.inflate(R.layout.fragment_main_balance_head_layout, null);
        balanceView = (BalanceView) balanceHeadView.findViewById(R.id.my_balance);
        View secondHeadView = inflater.inflate(R.layout.fragment_main_second_head_layout, null);
        View unloginHeadView = inflater.inflate(R.layout.fragment_main_unlogin_head_layout, null);
        weightPercentText = (TextView) secondHeadView.findViewById(R.id.weight_percent);
        recommendedArticleLayout = (RelativeLayout) secondHeadView.findViewById(R.id.rl_recommended_article);
        recommendButton = (Button) secondHeadView.findViewById(R.id.btn_recommend);
        View unloginRecordButton = unloginHeadView.findViewById(R.id.btn_unlogined_record);
        unloginRecordButton.setOnClickListener(this);

        recommendStateText = (TextView) secondHeadView.findViewById(R.id.tv_recommend_state);
        if (CommonUtils.isLoggedIn()) {
            boolean shouldUpdate = PrefsHelper.getBoolean(activity, "prefs_recommend_update" + UserManager.getCurrentUserId(), true);
            if (shouldUpdate) {
                recommendStateText.setText("您的降重情况分析更新啦!");
            } else {
                recommendStateText.setText("查看为您量身定制的推荐文章");
            }
        }
        recommendButton.setOnClickListener(this);
        lotteryView = (ImageView) secondHeadView.findViewById(R.id.ivLottery);
        lotteryView.setOnClickListener(this);
        todayWeightText = (TextView) balanceHeadView.findViewById(R.id.tv_today_weight);
        todayWeightEmptyLayout = (LinearLayout) balanceHeadView.findViewById(R.id.ll_today_weight_empty);
        eventDescLayout = (LinearLayout) balanceHeadView.findViewById(R.id.ll_event_desc);
        nextButton = (Button) balanceHeadView.findViewById(R.id.btn_next);
        nextButton.setText("上传");
        description1Text = (TextView) balanceHeadView.findViewById(R.id.tv_description1);
        TextView description2Text = (TextView) balanceHeadView.findViewById(R.id.tv_description2);
        if (ThinApp.eventMode) {
            description1Text.setText(ThinApp.eventLastDay ? "1.请打开手机蓝牙连接瘦啦秤，上传您的最终体重。"
                    : "1.请打开手机蓝牙连接瘦啦秤，上传您的体重。");
            description2Text.setText("2.如遇到困难，请与门店顾问联系。");
        }
        todayWeightText.setVisibility(View.GONE);
        todayWeightEmptyLayout.setVisibility(View.GONE);
        eventDescLayout.setVisibility(View.GONE);
        nextButton.setVisibility(View.GONE);
        chartView = (SmallChartView) secondHeadView.findViewById(R.id.my_chartview);
        if (!ThinApp.eventMode) {
            balanceView.setBalanceOnClickListener(this);
        }
        listView.addHeaderView(balanceHeadView);
        fallAnimationView = (FallAnimationView) v.findViewById(R.id.my_fall_view);
        // The chart and article header only exists for a signed-in user in normal mode. The
        // sign-in prompt header is added for any logged-out user.
        if (!ThinApp.visitorMode && !ThinApp.checkInMode && !ThinApp.eventMode && CommonUtils.isLoggedIn()) {
            listView.addHeaderView(secondHeadView);
        }
        if (!CommonUtils.isLoggedIn()) {
            listView.addHeaderView(unloginHeadView);
        }
        fallAnimationView.setVisibility(View.VISIBLE);
        View newView = new View(activity);
        // Spacer sized by main_bottom_height, added as a footer only in normal mode.
        newView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelOffset(R.dimen.main_bottom_height)));

        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(false);
        listView.setDivider(null);
        listView.setDividerHeight(0);
        bmiText = (TextView) balanceHeadView.findViewById(R.id.tv_bmi);
        View bmiCircleView = balanceHeadView.findViewById(R.id.bmi_circle);
        bmiCircleView.setOnClickListener(this);
        addCircleView = (ImageView) balanceHeadView.findViewById(R.id.add_circle);
        addCircleLabel = (TextView) balanceHeadView.findViewById(R.id.tv_add_circle);

        if (ThinApp.visitorMode) {
            refreshBalanceView();
            addCircleView.setVisibility(View.GONE);
            addCircleLabel.setVisibility(View.GONE);
        } else if (ThinApp.checkInMode) {
            View indicatorView = balanceHeadView.findViewById(R.id.balance_indicator);
            indicatorView.setVisibility(View.GONE);
            todayWeightText.setVisibility(View.VISIBLE);
        } else if (ThinApp.eventMode) {
            View indicatorView = balanceHeadView.findViewById(R.id.balance_indicator);
            indicatorView.setVisibility(View.GONE);
        } else {
            addCircleView.setOnClickListener(this);
            if (CommonUtils.isLoggedIn()) {
                loadWeightHistory();
                checkArticleRecommend();
                loadLatestWeight();
            } else {
                recommendedArticleLayout.setVisibility(View.GONE);
            }
        }

        if (!CommonUtils.isLoggedIn()) {
            bmiText.setText("0.0");
        }
        PrefsHelper.getBluetoothState(activity);
        // A master user in normal mode forces the SDK user to unbound, so the next connection
        // binds again.
        if (UserManager.getCurrentUser().master) {
            if (!ThinApp.visitorMode && !ThinApp.checkInMode && !ThinApp.eventMode) {
                refreshFenvatiaUser(true);
            }
        }
        if (!ThinApp.visitorMode && !ThinApp.checkInMode && !ThinApp.eventMode) {
            View bannerView = createBannerView(inflater, R.layout.fragment_main_banner_with_dot_layout, true);
            bannerTitle = (TextView) bannerView.findViewById(R.id.banner_title);
            // On each banner change, the title follows the banner and only the dot at the current
            // position is enabled. Exceptions, such as a position outside banners, are ignored.
            bannerSwitcher.setOnChangeListener(position -> {
                try {
                    Banner model = banners.get(position);
                    bannerTitle.setText(model.title);
                    if (bannerDots != null) {
                        int length = bannerDots.getChildCount();
                        for (int i = 0; i < length; i++) {
                            bannerDots.getChildAt(i).setEnabled(i == position);
                        }
                    }
                } catch (Exception e) {
                }
            });
            bannerSwitcher.setInterceptTouchEvent(true);
            loadBanners("1", true);
            listView.addFooterView(newView);
        }
        nextButton.setOnClickListener(this);
        long lastSignTime = PrefsHelper.getLong(activity, "prefs_user_sign_time" + UserManager.getCurrentUserId(), 0L);
        long current = System.currentTimeMillis();
        // Six hours is 21,600,000 ms. The stored sign time is keyed by user id, so each user has
        // their own interval.
        if (current - lastSignTime > 1000 * 60 * 60 * 6) {
            requestUserSign();
        }

        loadAccountCoin();
        loadLotteryEndTime();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 110 matches the enable-Bluetooth request in connectWithRetry. Only an
        // accepted request starts one new attempt.
        if (requestCode == 110 && resultCode == Activity.RESULT_OK) {
            connectWithRetry(0);
        }
    }

    long lastSyncTime;

    /**
     * Maps a weight change (current minus last) to the percentage using piecewise linear formulas
     * over kilogram bands; the value falls as the change grows. A last weight of 0 uses a fixed
     * value by current weight. Examples: a change of 0 gives 51.6, -1.0 gives 74.909 and +2.0
     * gives 19.3 before roundOneDecimal. At or below -200 the result is 99.9, and above +200 it is
     * 1.
     */
    private void calculatePercent(float currentWeight, float lastWeight) {
        if (lastWeight == 0) {
            if (currentWeight <= 50) {
                percent = 76.2f;
            } else if (currentWeight <= 70) {
                percent = 46.3f;
            } else {
                percent = 24.3f;
            }
        } else {
            float weightchange = currentWeight - lastWeight;
            if (weightchange <= -200f) {
                percent = 99.9f;
            } else if (weightchange <= -5) {
                // Example: a change of -10 gives 90 / 65000 + 0.9713077 = 0.97269, or 97.269
                // before rounding.
                percent = CommonUtils.roundOneDecimal((-(weightchange * 9f) / 65000f + 0.9713077f) * 100f);//<-5
            } else if (weightchange <= -1.5) {
                percent = CommonUtils.roundOneDecimal((-(weightchange * 6f) / 175f + 0.8f) * 100f);//<-1.5 >-5
            } else if (weightchange <= -0.4) {
                percent = CommonUtils.roundOneDecimal((-(weightchange * 23f) / 110f + 0.54f) * 100f);//<-0.4 >-1.5
            } else if (weightchange <= 1f) {
                percent = CommonUtils.roundOneDecimal((-(weightchange * 27f) / 100f + 0.516f) * 100f);//<1 >-0.4
            } else if (weightchange <= 5f) {
                percent = CommonUtils.roundOneDecimal((-(weightchange * 107f) / 2000f + 0.3f) * 100f);//<5 > 1
            } else if (weightchange <= 200f) {
                percent = CommonUtils.roundOneDecimal((-(weightchange * 31f) / 195000f + 0.03279487f) * 100f);//<200 >5
            } else {
                percent = 1f;
            }
        }

    }

    /**
     * 根据新旧体重更新趋势和变化量
     *
     * @param weight 另一条体重记录
     * @param isNewest true：weight比当前记录更新
     */
    private void updateWeightTrend(float weight, boolean isNewest) {
        // calculatePercent always receives the newer weight first. With isNewest true, the
        // argument is the newer weight and currentWeight still holds the older one, so callers
        // must update currentWeight afterwards, as saveWeight and onData do. Trend 1 means the
        // newer reading is heavier, 2 lighter and 0 equal.
        calculatePercent(isNewest ? weight : currentWeight, isNewest ? currentWeight : weight);
        float current = currentWeight;
        // A current weight of zero means there is nothing to compare, so the trend is cleared and
        // weightDelta keeps its earlier value.
        if (current == 0F) {
            weightTrend = 0;
        } else {
            int trend = 1;
            if (isNewest) {
                if (!(weight > current)) {
                    if (weight < current) {
                        trend = 2;
                    } else {
                        trend = 0;
                    }
                }
                weightTrend = trend;
            } else {
                if (weight > current) {
                    trend = 2;
                } else if (!(weight < current)) {
                    trend = 0;
                }
                weightTrend = trend;
            }
            weightDelta = Math.abs(weight - currentWeight);
        }
    }

    @Override
    protected CursorAdapter createAdapter(int currentOrder) {
        // Visitor mode lists metrics and check-in mode lists today's weights. Normal mode lists
        // missions, and the MissionAdapter reports edits to onSelected.
        if (ThinApp.visitorMode) {
            return new MetricsListAdapter(activity, null);
        } else if (ThinApp.checkInMode) {
            return new CheckInAdapter(activity,
                    null);
        }
        MissionAdapter adapter = new MissionAdapter(activity, null);
        adapter.setListener(this);
        return adapter;
    }

    @Override
    protected void updateFooter() {
    }

    protected void onNoData() {
    }

    @Override
    public void onDeviceChanged() { //未搜索到
        // Nothing was found. The scale view says so, and DelayedUiThread is started afterwards.
        if (balanceView != null) {
            balanceView.setState("未搜索到智能秤");
            balanceView.setBalanceAnim(1);
        }
        Logger.debug("csy-device-searched", "none");
        new DelayedUiThread(this).start();
    }

    @Override
    protected void bindData(int position, Cursor cursor) {
        // In check-in mode each bound row becomes the selection, so the last row bound is the one
        // onRightClick uploads.
        if (ThinApp.checkInMode) {
            final CursorAdapter adapter = this.adapter;
            if (adapter instanceof CheckInAdapter) {
                ((CheckInAdapter) adapter).setSelectedPosition(cursor.getPosition());
            }
        }
    }

    @Override
    protected Loader<Cursor> createCursorLoader(int id, Bundle args) {
        // Visitor mode reads only the newest row of user -1. Event mode reads the newest row of
        // user -10000000.
        if (ThinApp.visitorMode) {
            return new CursorLoader(activity, ThinContract.Weight.contentUri, null, "weight_user_id =? ",
                    new String[]{"-1"}, "create_time DESC limit 1");
        }
        if (ThinApp.checkInMode) {
            // 当天零点到次日零点
            Calendar calendar = Calendar.getInstance();
            // Check-in mode covers local midnight plus 86,400,000 ms, one day, with BETWEEN
            // including both ends.
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.SECOND, 0);
            long dayStart = calendar.getTimeInMillis();
            return new CursorLoader(activity, ThinContract.Weight.contentUri, null,
                    "weight_user_id =? AND create_time BETWEEN ? AND ? ",
                    new String[]{UserManager.getCurrentUserId(), String.valueOf(dayStart), String.valueOf(dayStart + 86400000L)},
                    "create_time DESC");
        }
        if (ThinApp.eventMode) {
            return new CursorLoader(activity, ThinContract.Weight.contentUri, null, "weight_user_id =? ",
                    new String[]{"-10000000"}, "create_time DESC limit 1");
        }
        // Normal mode lists every mission row, ordered by type, highest first.
        return new CursorLoader(activity, ThinContract.Mission.contentUri, null, null, null, "type DESC");
    }

    /**
     * Collects every local weight row still marked uploaded=0 on a background thread, turns them
     * into a JSON array, and posts it on the main thread. The fragment is held by a WeakReference
     * so a pending task does not keep it alive. ImageUploadCallback handles the reply.
     */
    static final class WeightUploadTask extends AsyncTask<Void, Void, String> {
        final WeakReference<BaseListFragment> activityRef;

        public WeightUploadTask(BaseListFragment activity) {
            activityRef = new WeakReference<>(activity);
        }

        private JsonCallback uploadCallback = new ImageUploadCallback(this);

        /**
         * 查询未上传的体重记录
         */
        private ArrayList<WeightInfo> queryUnuploadedWeights() {
            // Returns null when there are no pending rows or the query fails.
            ArrayList<WeightInfo> unuploadedWeights = null;
            Cursor cursor = null;
            try {
                cursor = activityRef.get().activity.getContentResolver().query(ThinContract.Weight.contentUri,
                        null, "uploaded=?", new String[]{"0"}, null);
                if (cursor != null && cursor.getCount() > 0) {
                    unuploadedWeights = new ArrayList<WeightInfo>();
                    while (cursor.moveToNext()) {
                        WeightInfo info = new WeightInfo();
                        // Every value except fat is passed through roundOneDecimal; fat is read as
                        // stored.
                        info.weight = CommonUtils.roundOneDecimal(cursor.getFloat(cursor.getColumnIndex("weight")));
                        info.bmi = CommonUtils.roundOneDecimal(cursor.getFloat(cursor.getColumnIndex("bmi")));
                        info.fat = cursor.getFloat(cursor.getColumnIndex("fat"));
                        info.muscle = CommonUtils.roundOneDecimal(cursor.getFloat(cursor.getColumnIndex("muscle")));
                        info.water = CommonUtils.roundOneDecimal(cursor.getFloat(cursor.getColumnIndex("water")));
                        info.protein = CommonUtils.roundOneDecimal(cursor.getFloat(cursor.getColumnIndex("protein")));
                        info.bone = CommonUtils.roundOneDecimal(cursor.getFloat(cursor.getColumnIndex("bone")));
                        info.visceral_fat = CommonUtils.roundOneDecimal(cursor.getFloat(cursor.getColumnIndex("visceral_fat")));
                        info.bmr = CommonUtils.roundOneDecimal(cursor.getFloat(cursor.getColumnIndex("bmr")));
                        info.body_age = CommonUtils.roundOneDecimal(cursor.getFloat(cursor.getColumnIndex("body_age")));
                        info.create_time = cursor.getLong(cursor.getColumnIndex("create_time"));
                        unuploadedWeights.add(info);
                    }
                }
            } catch (Exception e) {
                unuploadedWeights = null;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return unuploadedWeights;
        }

        @Override
        protected String doInBackground(Void... params) {
            // If the fragment has been collected, the task ends with null and nothing is sent.
            if (activityRef == null || activityRef.get() == null) {
                return null;
            }
            try {
                ArrayList<WeightInfo> weights = queryUnuploadedWeights();
                JSONArray array = new JSONArray();
                if (weights != null) {
                    for (WeightInfo item : weights) {
                        JSONObject object = new JSONObject();
                        // weight, created_at and bmi are always sent. The other measures are
                        // included only when non-zero. With no pending rows, the result is the
                        // text [] of an empty array, which is still posted.
                        object.put("weight", item.weight);
                        object.put("created_at", item.create_time);
                        object.put("bmi", item.bmi);
                        if (item.muscle != 0) {
                            object.put("muscle_rate", item.muscle);
                        }
                        if (item.water != 0) {
                            object.put("moisture", item.water);
                        }
                        if (item.protein != 0) {
                            object.put("protein", item.protein);
                        }
                        if (item.visceral_fat != 0) {
                            object.put("visceral_fat", item.visceral_fat);
                        }
                        if (item.bone != 0) {
                            object.put("bone_mass", item.bone);
                        }
                        if (item.bmr != 0) {
                            object.put("basal_metabolism", item.bmr);
                        }
                        if (item.fat != 0) {
                            object.put("body_fat_rate", item.fat);
                        }
                        if (item.body_age != 0) {
                            object.put("body_age", item.body_age);
                        }
                        array.put(object);
                    }
                }
                return array.toString();
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(String json) {
            // Nothing is sent when the task was cancelled, the fragment was collected, the result
            // is empty, or the user is logged out. A NullPointerException while building the
            // request is swallowed.
            if (!isCancelled()) {
                if (activityRef.get() == null) {
                    return;
                }
                if (!TextUtils.isEmpty(json)) {
                    if (!CommonUtils.isLoggedIn()) {
                        return;
                    }
                    try {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("token", UserManager.getCurrentUser().token);
                        params.put("body_data", json);
                        RequestHelper.requestJson(activityRef.get().activity,
                                "https://api.slimapp.example/thin/api/v1/weight/add_weight.json",
                                params, uploadCallback, false);
                    } catch (NullPointerException e) {
                    }
                }
            }
        }
    }

    @Override
    public void onResult(int what, JSONObject object) {
        // For code 40008, a confirmation dialog shows. Confirming saves the weight the server
        // returned (falling back to the displayed weight), then posts message 1 with the whole
        // kilograms, so 72.6 gives arg1 72. Any other code shows a parse-error toast and saves the
        // displayed weight as a plain record.
        if (what == 40008) {
            float weight = balanceView.getWeight();
            try {
                weight = CommonUtils.roundOneDecimal(object.optDouble("weight"));
            } catch (Exception e) {
            }
            float finalWeight = weight;
            DialogUtils.showConfirmDialog(activity, "提示",
                    "当前体重超出范围，确实是否本人？",
                    "确定", "取消",
                    (dialog, arg1) -> {
                        dialog.dismiss();
                        if (arg1 == DialogInterface.BUTTON_POSITIVE) {
                            if (balanceView != null) {
                                saveWeight(finalWeight);
                                Message m = Message.obtain();
                                m.what = 1;
                                m.arg1 = (int) balanceView.getWeight();
                                if (handler != null) {
                                    handler.sendMessage(m);
                                }
                                Logger.debug("csy-bind-user", "4");
                            }
                        }
                    });
        } else {
            if (balanceView != null) {
                ToastUtil.showText(activity, "数据解析错误");
                saveWeight(balanceView.getWeight());
            }
        }
    }

    @Override
    public void onSelected(final int position, final String content) {
        // Empty content is ignored. The cursor row at position decides what the text is for: type
        // 7 updates the profile and types 1 to 3 record a reminder.
        if (TextUtils.isEmpty(content)) {
            return;
        }
        if (cursor.moveToPosition(position)) {
            final int type = cursor.getInt(cursor.getColumnIndex("type"));
            // Type 7 allows at most 20 characters. The profile request resends the active user's
            // sex, nickname, birthday, height and head image with the new declaration, and
            // DeleteRecordCallback handles the reply.
            if (type == 7) {
                if (content.length() > 20) {
                    ToastUtil.show(activity, "宣言不能超过20个字");
                    return;
                } else {
                    if (!CommonUtils.isLoggedIn()) {
                        return;
                    }
                    Map<String, String> params = new HashMap<String, String>();
                    UserInfo userInfo = UserManager.getActiveUser();
                    params.put("token", UserManager.getToken());
                    params.put("sex", String.valueOf(userInfo.gender));
                    params.put("nickname", userInfo.nickName);
                    params.put("birthday", String.valueOf(userInfo.birthday));
                    params.put("height", String.valueOf(userInfo.height));
                    params.put("head_image", userInfo.head);
                    params.put("declaration", content);
                    RequestHelper.requestJson(activity, "https://api.slimapp.example/thin/api/v1/user/set_user_info.json", params,
                            new DeleteRecordCallback(this), true);
                }
                return;
            }
            // Types 1 to 3 allow at most 50 characters, so 51 characters only shows a toast. The
            // type and current time go with the text to RecordUpdateCallback.
            if (1 <= type && type <= 3) {
                if (content.length() > 50) {
                    ToastUtil.show(activity, "不能超过50个字");
                    return;
                } else {
                    if (!CommonUtils.isLoggedIn()) {
                        return;
                    }

                    final Map<String, String> params = new HashMap<String, String>();
                    params.put("token", UserManager.getToken());
                    params.put("type", String.valueOf(type));
                    params.put("current_time", String.valueOf(System.currentTimeMillis()));
                    params.put("record_content", content);
                    RequestHelper.requestJson(activity, "https://api.slimapp.example/thin/api/v1/reminder/record_today_reminder.json", params,
                            new RecordUpdateCallback(this, type), true);
                }
            }
        }
    }

    @Override
    public void onScanStopped() {
        // When the BleScanner scan stops, the SDK path takes over with auto-connect and its
        // connection timer.
        ClientBleFactory.getInstance().setAutoConn(true);
        ClientBleFactory.getInstance().startConnTimer(activity);
        Logger.debug("csy-device-searched", "fenvatia");
        if (PathConfig.enabled) {
            ToastUtil.show(getActivity(), "云麦");
        }
    }

    /**
     * Synchronized, and the timestamp is static, so concurrent stable readings pass the 12-second
     * check one at a time. Example: stable readings at 0 s and 5 s forward only the first; a third
     * at 13 s is forwarded.
     */
    private synchronized void handleBleData(BleResponse response, String json) {
        BleResponse.BleResponseDataCode responseCode = response.getDataCode();
        if (responseCode == BleResponse.BleResponseDataCode.USER_STABLE_DATA) {
            long cost = System.currentTimeMillis() - lastStableWeightTime;
            if (PathConfig.enabled) {
                Logger.info("TH.Fragment", "获取到稳定体重:" + response.getWeight() + ",diff:" + cost);
            }
            // Only forwarded readings reset the window and reach FenvaTiaHttpManager.sendDataParse
            // with the raw JSON.
            if (cost > 12 * 1000) {
                lastStableWeightTime = System.currentTimeMillis();
                float weight = CommonUtils.roundOneDecimal(response.getWeight());
                balanceView.setWeight(weight);
                FenvaTiaHttpManager.sendDataParse(activity, response.getBlename(), response.getBleaddress(), json);
            }
        } else if (responseCode == BleResponse.BleResponseDataCode.USER_HISTORY_DATA) {
            Logger.info("TH.Fragment", "decodeBleData json USER_HISTORY_DATA:" + json);
        } else if (responseCode == BleResponse.BleResponseDataCode.OTHER_HISTORY_DATA) {
            Logger.info("TH.Fragment", "decodeBleData json OTHER_HISTORY_DATA:" + json);
        } else {
            Logger.info("TH.Fragment", "其他数据：" + json + "\n");
        }
    }

    /**
     * Runs when the sync command sent on GATT success completes, and posts message 1 to the
     * save-weight handler.
     */
    private BleSyncDataListener clearDataListener = (s) -> {
        Logger.info("TH.Fragment", "清除数据: " + s);
        if (this.handler != null) {
            this.handler.sendEmptyMessage(1);
        }
        Logger.debug("csy-bind-user", "2");
    };

    /**
     * Receives the what=1 messages posted after SDK events, failures and confirmed out-of-range
     * weights.
     */
    @SuppressLint("HandlerLeak")
    private final Handler handler = new SaveWeightHandler(this);

    /**
     * The next three callbacks handle the three event uploads in onOtherClick: first day, last day
     * and other days.
     */
    protected JsonCallback applyCallback = new WeightUploadResultCallback(this);

    protected JsonCallback endWeighedCallback = new WeightUploadFinishCallback(this);

    protected JsonCallback weighedCallback = new UploadResultCallback(this);

    JsonCallback signinCallback = new CheckInCallback(this);

    /**
     * Gate for loadSystemMessage in onResume. It starts false.
     */
    boolean systemMessageShown = false;

    JsonCallback signinMessageCallback = new SignInCallback(this);

    JsonCallback systemMessageCallback = new StaffNoticeCallback(this);

    protected JsonCallback weightInfoCallback = new WeightInfoCallback(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Modes 1 and 2 register the WBYService broadcast receiver and a Bluetooth on/off receiver
        // on the host activity. onDestroy unregisters both under the same condition.
        super.onCreate(savedInstanceState);
        if (ThinApp.CONNECT_MODE_BLE == 1 ||
                ThinApp.CONNECT_MODE_BLE == 2) {
            registerBleReceiver();
            getActivity().registerReceiver(bluetoothStateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        }

        if (ThinApp.CONNECT_MODE_BLE == 2) {
            // The chooser only exists in mode 2. The positive button starts the SDK connection
            // with auto-connect. The negative button starts connectBleDevice, but only at stage 1.
            chooseDialog = createChoseDialog(activity, (dialog, which) -> {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    ClientBleFactory.getInstance().setAutoConn(true);
                    ClientBleFactory.getInstance().startConnTimer(activity);
                    Logger.info("csy-dialog-chose", "fenvatia");
                    dialog.dismiss();
                } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                    if (ThinApp.CONNECT_MODE_NONE == 1) {
                        connectBleDevice();
                    }
                    Logger.info("csy-dialog-chose", "wolai");
                    dialog.dismiss();
                }
            });
            // The dialog cannot be cancelled, so it closes only through one of its two buttons.
            chooseDialog.setCancelable(false);
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Event mode only shows the event description and upload button. The other modes hide them
        // and may take the weight from the loaded row.
        super.onLoadFinished(loader, cursor);
        if (!ThinApp.eventMode) {
            eventDescLayout.setVisibility(View.GONE);
            nextButton.setVisibility(View.GONE);
            // The first branch covers normal mode and any empty cursor, where only an empty
            // check-in list shows the empty layout. Only check-in or visitor mode with a row
            // reaches the else branch.
            if (!ThinApp.checkInMode && !ThinApp.visitorMode || cursor == null || cursor.getCount() <= 0 || !cursor.moveToFirst()) {
                if (ThinApp.checkInMode && cursor != null && cursor.getCount() == 0) {
                    todayWeightText.setVisibility(View.GONE);
                    todayWeightEmptyLayout.setVisibility(View.VISIBLE);
                }
            } else {
                float weight = CommonUtils.roundOneDecimal(cursor.getFloat(cursor.getColumnIndex("weight")));
                // A zero weight is skipped. The header is redrawn only when a non-zero weight was
                // already shown.
                if (weight != 0F) {
                    boolean hadWeight = currentWeight != 0F;
                    currentWeight = weight;
                    currentBmi = CommonUtils.roundOneDecimal(cursor.getFloat(cursor.getColumnIndex("bmi")));
                    lastMeasureTime = cursor.getLong(cursor.getColumnIndex("create_time"));
                    if (hadWeight) {
                        refreshBalanceView();
                    }
                }
                if (ThinApp.checkInMode) {
                    todayWeightEmptyLayout.setVisibility(View.GONE);
                    todayWeightText.setVisibility(View.VISIBLE);
                }
            }
        } else {
            eventDescLayout.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.VISIBLE);
            todayWeightEmptyLayout.setVisibility(View.GONE);
            todayWeightText.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a user row from the profile keys present in params, deriving age from birthday. A
     * non-null insert result switches UserManager to that user id.
     */
    public void saveUserInfo(Map<String, String> params) {
        if (params == null) {
            return;
        }
        ContentValues values = new ContentValues();
        String userId = UserManager.getCurrentUserId();
        values.put("user_id", userId);

        if (params.containsKey("birthday")) {
            String birthday = params.get("birthday");
            values.put("birthday", birthday);
            int age = CommonUtils.getAge(CommonUtils.toLong(birthday));
            values.put("age", age);
        }

        if (params.containsKey("height")) {
            values.put("height", params.get("height"));
        }

        if (params.containsKey("nickname")) {
            values.put("nick_name", params.get("nickname"));
        }

        if (params.containsKey("declaration")) {
            values.put("slogan", params.get("declaration"));
        }

        if (params.containsKey("head_image")) {
            values.put("head_icon", params.get("head_image"));
        }

        // These two keys go to the ThinContract.User provider together with the columns, naming
        // user_id as the key for its insert-failure handling.
        values.put("update_on_insert_failure", true);
        values.put("update_on_insert_failure_key", "user_id");
        if (ThinApp.instance != null) {
            Uri uri = ThinApp.instance.getContentResolver().insert(ThinContract.User.contentUri, values);
            if (uri != null) {
                UserManager.switchUser(userId);
            }
        }
    }

    /**
     * 保存体重数据
     */
    private void saveWeight(float weight) {
        // A height of 0 falls back to 170 cm. BMI is weight / height² × 10000, so 65 kg at 170 cm
        // gives 65 / 28900 × 10000 = 22.49 before roundOneDecimal. The creation time doubles as
        // weight_id. In visitor mode the row belongs to user -1 and is not uploaded.
        try {
            ContentValues values = new ContentValues();
            long now = System.currentTimeMillis();
            int height = UserManager.getCurrentUser().height;
            if (height == 0) {
                height = 170;
            }
            float bmi = CommonUtils.roundOneDecimal(weight / (height * height) * 10000);
            values.put("weight_id", now);
            values.put("weight", weight);
            values.put("bmi", bmi);
            values.put("create_time", now);
            values.put("weight_user_id", ThinApp.visitorMode ? "-1" : UserManager.getCurrentUser().userId);
            Uri uri = getActivity().getContentResolver().insert(ThinContract.Weight.contentUri, values);
            if (uri != null) {
                // updateWeightTrend must run before currentWeight is overwritten, because it reads
                // the previous value as the older weight.
                this.updateWeightTrend(weight, true);
                this.lastMeasureTime = now;
                this.currentWeight = weight;
                this.currentBmi = bmi;
                this.refreshBalanceView();
                if (fallAnimationView != null && !ThinApp.checkInMode && !ThinApp.eventMode) {
                    fallAnimationView.initAnimation(bodyState);
                }
                //体重添加成功后上传未同步的体重记录
                if (!ThinApp.visitorMode) {
                    new WeightUploadTask(this).execute();
                }
            }
            // Missions are refreshed even when the insert returned null. Exceptions are swallowed.
            requestData();
        } catch (Exception e) {
        }
    }

    /**
     * 构建选择设备的对话框
     */
    public static Dialog createChoseDialog(Context context, DialogInterface.OnClickListener listener) {
        // Both buttons are labelled with blank text. The content comes from the
        // dialog_balance_chose_layout layout.
        CustomDialog.Builder builder = new CustomDialog.Builder(context)
                .setOnClickListener(listener)
                .setNegativeButton("  ").setPositiveButton("  ");
        return builder.create(R.layout.dialog_balance_chose_layout);
    }

    protected void onServiceConnected(final BleProfileService.LocalBinder service) {
        // The binder is cast to WBYBinder to reach the service, which then reports data to this
        // fragment. The profile uses the current user, or the visitor user in visitor mode, always
        // with id 1.
        bodyFatService = ((WBYService.WBYBinder) service).getService();
        bodyFatService.setOnBodyFatDataListener(this);
        userInfos.setId(1);
        if (!ThinApp.visitorMode) {
            userInfos.setSex(UserManager.getCurrentUser().gender);
            userInfos.setAge(UserManager.getCurrentUser().age);
            userInfos.setHeight(UserManager.getCurrentUser().height);
        } else {
            userInfos.setSex(UserManager.getVisitorUser().gender);
            userInfos.setAge(UserManager.getVisitorUser().age);
            userInfos.setHeight(UserManager.getVisitorUser().height);
        }

        bodyFatService.setUserInfos(userInfos);
        bodyFatService.sendCommand(0);

        // The service's device address is kept for the debug toast in showBleConnected.
        bleAddress = bodyFatService.getDeviceAddress();
        Logger.debug("csy-address-wolai", bleAddress);
    }

    BleProfileService.LocalBinder bleServiceBinder;
    WBYService.WBYBinder bodyFatCallback = null;
    private UserInfos userInfos = new UserInfos();
    private String bleAddress;

    @Override
    public void onBodyFatData(byte deviceType, int status, BodyFatData data) {
        // Index 1 carries device type, status and data. Every reading goes through bodyFatHandler
        // rather than being handled directly.
        sendBodyFatMessage(1, deviceType, status, data, -1.0, null, -1.0);
    }

    public void bindUserInfos(UserInfos userInfos) {
        // Rebuilds the shared profile from the current or visitor user, and pushes it to the
        // service only when one is bound.
        this.userInfos.setId(1);
        if (!ThinApp.visitorMode) {
            this.userInfos.setSex(UserManager.getCurrentUser().gender);
            this.userInfos.setAge(UserManager.getCurrentUser().age);
            this.userInfos.setHeight(UserManager.getCurrentUser().height);
        } else {
            this.userInfos.setSex(UserManager.getVisitorUser().gender);
            this.userInfos.setAge(UserManager.getVisitorUser().age);
            this.userInfos.setHeight(UserManager.getVisitorUser().height);
        }
        if (bodyFatService != null) {
            bodyFatService.setUserInfos(this.userInfos);
            bodyFatService.sendUserInfos(this.userInfos);
        }
    }

    @Override
    public void onData(JSONObject data) {
        // A null payload takes the onResult path with code 0, which saves the displayed weight.
        if (data == null) {
            onResult(0, null);
            return;
        }
        try {
            // Only the first record is used. If the BMI is missing, it is computed from height the
            // same way as in saveWeight. Body-composition fields are rounded and stored under
            // local column names, for example visceraFat as visceral_fat and somaAge as body_age.
            JSONArray array = data.getJSONArray("records");
            JSONObject obj = array.getJSONObject(0);
            ContentValues values = new ContentValues();
            long now = System.currentTimeMillis();
            float weight = CommonUtils.roundOneDecimal(obj.optDouble("weight"));
            float bmi = CommonUtils.roundOneDecimal(obj.optDouble("bmi"));
            // A height of 0 falls back to 170 cm here as well.
            if (bmi == 0) {
                int height = UserManager.getCurrentUser().height;
                if (height == 0) {
                    height = 170;
                }
                bmi = CommonUtils.roundOneDecimal(weight / (height * height) * 10000);
            }
            values.put("weight_id", now);
            values.put("weight", weight);
            values.put("bmr", CommonUtils.roundOneDecimal(obj.optDouble("bmr")));
            values.put("fat", CommonUtils.roundOneDecimal(obj.optDouble("fat")));
            values.put("muscle", CommonUtils.roundOneDecimal(obj.optDouble("muscle")));
            values.put("protein", CommonUtils.roundOneDecimal(obj.optDouble("protein")));
            values.put("water", CommonUtils.roundOneDecimal(obj.optDouble("water")));
            values.put("visceral_fat", CommonUtils.roundOneDecimal(obj.optDouble("visceraFat")));
            values.put("bone", CommonUtils.roundOneDecimal(obj.optDouble("bone")));
            values.put("body_age", CommonUtils.roundOneDecimal(obj.optDouble("somaAge")));
            values.put("bmi", bmi);
            values.put("create_time", now);
            values.put("weight_user_id", ThinApp.visitorMode ? "-1" : UserManager.getCurrentUser().userId);
            Uri uri = getActivity().getContentResolver().insert(ThinContract.Weight.contentUri, values);
            if (uri != null) {
                this.updateWeightTrend(weight, true);
                this.lastMeasureTime = now;
                this.currentWeight = weight;
                this.currentBmi = bmi;
                this.refreshBalanceView();
                if (fallAnimationView != null && !ThinApp.checkInMode && !ThinApp.eventMode) {
                    fallAnimationView.initAnimation(bodyState);
                }
                ToastUtil.showText(activity, "称重成功啦，您的健康数据已保存");
                if (!ThinApp.visitorMode) {
                    new WeightUploadTask(this).execute();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onWeight(double weight) {
        // Index 2 carries the weight in the adc slot of the bundle.
        sendBodyFatMessage(2, (byte) -1, -1, null, weight, null, -1.0);
    }

    @Override
    public void onText(String text) {
        // Index 3 carries the text in the result slot.
        sendBodyFatMessage(3, (byte) -1, -1, null, -1.0, text, -1.0);
    }

    @Override
    public void onWeiRecord(WeiRecord record) {
        // The record's text is shown as a toast.
        ToastUtil.show(getActivity(), record.toString());
    }

    private void sendBodyFatMessage(int type, byte deviceType, int status, BodyFatData data, double adc, String result, double temperature) {
        // Every bundle has all seven keys. Unused slots get -1 or null, so the receiver can read
        // any key whatever the index.
        Message msg = new Message();
        Bundle bundle = new Bundle();
        bundle.putInt("index", type);
        bundle.putInt("device_type", deviceType);
        bundle.putInt("status", status);
        bundle.putSerializable("data", data);
        bundle.putDouble("adc", adc);
        bundle.putString("result", result);
        bundle.putDouble("temp", temperature);
        msg.setData(bundle);
        bodyFatHandler.sendMessage(msg);
    }


    /**
     * Receives the bundles from sendBodyFatMessage.
     */
    @SuppressLint("HandlerLeak")
    private Handler bodyFatHandler = new McuMessageHandler(this);

    private void requestBodyFatAlgorithm(BodyFatData data) {
        // The BodyFatResponseHandler receives the active user's sex and height, the reading's ADC
        // value and the data. postBodyFatAlgorithm reads the profile again for the request itself.
        int age = UserManager.getActiveUser().age;
        int sex = UserManager.getActiveUser().gender;
        int height = UserManager.getActiveUser().height;
        int adc = (int) data.getAdc();
        postBodyFatAlgorithm(getActivity(), new BodyFatResponseHandler(this, sex, height, adc, data), data);
    }

    @Override
    public void onScanStarted() {
        // Shows the connecting text with animation 2 when a BleScanner scan starts.
        if (balanceView != null) {
            balanceView.setState("正在连接您的智能秤...");
            balanceView.setBalanceAnim(2);
        }
    }

    private static void postBodyFatAlgorithm(Context context, JsonCallback handler, BodyFatData data) {
        // Sends the active user's age, height and sex with the ADC value and weight. An ADC above
        // 450 is divided by 2.4 and truncated, so 500 becomes 208, while 450 is sent unchanged.
        int age = UserManager.getActiveUser().age;
        int sex = UserManager.getActiveUser().gender;
        int height = UserManager.getActiveUser().height;
        int adc = (int) data.getAdc();
        double weight = data.getWeight();
        adc = adc > 450 ? (int) (adc / 2.4) : adc;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("adc", String.valueOf(adc));
        params.put("age", String.valueOf(age));
        params.put("height", String.valueOf(height));
        params.put("sex", String.valueOf(sex));
        params.put("weight", String.valueOf(weight));
        Log.i("request_weight", params.toString());
        RequestHelper.requestJson(context, "http://api.slimapp.example/thin/api/v1/weight/getICBodyFatAlgorithms", params, handler, true);
    }

}
