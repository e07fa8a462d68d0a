/*
 * Runs a two-option match guessing screen. onCreate sets up the title bar, an image loader on the
 * app's cache and the views. It sends the current-session and session-code requests, and shows a
 * background picture that is decoded once and cached under "wc_bg_image". A tap on a country
 * button asks for confirmation only while voteStatus is -1. The confirm listeners then call vote,
 * which posts the choice if the deadline has not passed. This class only reads the country names,
 * deadline, sessionId and voteStatus.
 */
package com.valrara.thin.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrara.thin.R;
import com.valrara.thin.ThinApp;
import com.valrara.thin.action.UserManager;
import com.valrara.thin.config.PathConfig;
import com.valrara.thin.net.RequestHelper;
import com.valrara.thin.util.DialogUtils;
import com.valrara.thin.util.ToastUtil;
import com.valrara.thin.util.image.BitmapCache;
import com.valrara.thin.util.image.ImageLoader;
import com.valrara.thin.util.image.ImageResizer;
import com.valrara.thin.widget.WcGussRuleDialog;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * 世界杯竞猜
 */
public class WorldCupGussActivity extends BaseActivity {

    /**
     * voteStatus starts at -2, which makes onOtherClick ignore every tap until another value is
     * set. selectedCountry starts at -1.
     */
    String country1Id, country2Id, country1Name, country2Name;
    int selectedCountry = -1, voteStatus = -2; // voteStatus 为 -1 时可以选择
    long deadline;
    String sessionId;

    ImageView titleImage,country1Image,country2Image;
    TextView country1NameView,country2NameView,country1SelectNumber,country2SelectNumber,timeView;
    Button country1Button,country2Button;
    ImageLoader imageLoader;
    int iconSize;
    SimpleDateFormat dateFormat;

    // Lets the listener classes of this package start a vote
    static void vote(WorldCupGussActivity activity, int option) {
        activity.vote(option);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setLeftImage(R.drawable.icon_back);
        setRightText("活动规则");

        imageLoader = new ImageLoader(this);
        imageLoader.setImageCache(((ThinApp)getApplicationContext()).getCache());
        imageLoader.setImageFadeIn(false);

        // Twice the bigger head-icon width, in pixels.
        iconSize = getResources().getDimensionPixelOffset(R.dimen.head_icon_bigger_width)*2;

        requestCurrentSession();

        requestSessionCode();

        titleImage = (ImageView) findViewById(R.id.iv_title);
        country1Image = (ImageView) findViewById(R.id.iv_country1);
        country2Image = (ImageView) findViewById(R.id.iv_country2);
        country1SelectNumber= (TextView) findViewById(R.id.tv_select_number1);
        country2SelectNumber = (TextView) findViewById(R.id.tv_select_number2);
        country1NameView = (TextView) findViewById(R.id.tv_country1);
        country2NameView = (TextView) findViewById(R.id.tv_country2);
        country1Button = (Button) findViewById(R.id.btn_country1);
        country2Button = (Button) findViewById(R.id.btn_country2);
        timeView = (TextView) findViewById(R.id.tv_time);
        findViewById(R.id.btn_country1).setOnClickListener(this);
        findViewById(R.id.btn_country2).setOnClickListener(this);

        // Formats times as month, day and 24-hour time, for example 06月14日20:00, in the default
        // locale.
        dateFormat = new SimpleDateFormat("MM月dd日HH:mm");

        BitmapCache mCache = ThinApp.instance.getCache();
        BitmapDrawable bitmapDrawable =mCache.getBitmapDrawable("wc_bg_image");
        // The background is decoded only when the cache lacks it. A screen 480 pixels wide or less
        // gets a 480x800 target instead of its own size, so a 320x480 screen decodes at 480x800.
        if (bitmapDrawable == null) {
            int width = PathConfig.screenWidth;
            int height = PathConfig.screenHeight;
            if (width <= 480) {
                width = 480;
                height = 800;
            }
            Bitmap bitmap = ImageResizer.decodeResource(getResources(), R.drawable.bg_wc_guss, width, height, mCache);
            // If decoding fails, the drawable stays null and the title image shows nothing.
            if (bitmap != null) {
                bitmapDrawable = mCache.putBitmap("wc_bg_image", bitmap, getResources());
            }
        }
        titleImage.setImageDrawable(bitmapDrawable);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_word_cup_guss_layout;
    }

    @Override
    public String getTitleText() {
        return "比赛竞猜";
    }

    private void requestSessionCode() {
        Map<String, String> maps = new HashMap<>();
        maps.put("token", UserManager.getToken());
        RequestHelper.requestJson(this,
                "https://api.example/thin/api/v1/worldcup/get_session_code", maps, new WorldCupGussResponseListener(this), false);
    }

    private void requestCurrentSession() {
        Map<String, String> maps = new HashMap<>();
        maps.put("token", UserManager.getToken());
        RequestHelper.requestJson(this,
                "https://api.example/thin/api/v1/worldcup/current_session", maps, new WorldCupSessionCallback(this), false);
    }

    @Override
    protected void onRightClick(View v) {
        WcGussRuleDialog wcGussRuleDialog = new WcGussRuleDialog(this);
        // The rule dialog's dismissal is reported to WorldCupDismissListener.
        wcGussRuleDialog.setOnDismissListener(new WorldCupDismissListener(this));
        wcGussRuleDialog.show();
    }

    @Override
    protected void onOtherClick(View v) {
        // -2 and every value other than -1 make the tap do nothing. Only -1 opens a confirmation.
        if (voteStatus != -2) {
            if (voteStatus == -1) {
                switch (v.getId()) {
                    case R.id.btn_country1:
                        // Each country has its own confirm listener class, for option 1 and option
                        // 2.
                        DialogUtils.showConfirmDialog(this, null, "您是否确认选择" + country1Name + "？",
                                "确定", "取消", new WorldCupOption1ClickListener(this));
                        break;
                    case R.id.btn_country2:
                        DialogUtils.showConfirmDialog(this, null, "您是否确认选择" + country2Name + "？",
                                "确定", "取消", new WorldCupOption2ClickListener(this));
                        break;
                }
            }
        }
    }

    /**
     * Posts the chosen option as the state for the current session. It returns quietly when
     * sessionId is empty or the literal text "null". It refuses with a toast once the device clock
     * reaches deadline, which is compared with currentTimeMillis and so must be in epoch
     * milliseconds.
     */
    void vote(int option) {
        long nowTime = System.currentTimeMillis();
        if ("null".equals(sessionId) || TextUtils.isEmpty(sessionId)) {
            return;
        }
        if (nowTime < deadline) {
            Map<String, String> maps = new HashMap<String, String>();
            maps.put("token", UserManager.getToken());
            maps.put("session_id", sessionId);
            maps.put("state", String.valueOf(option));
            // The response listener also receives the chosen option.
            RequestHelper.requestJson(
                    this,
                    "https://api.example/thin/api/v1/worldcup/vote_session",
                    maps,
                    new WorldCupVoteResponseListener(this, option), false);
        } else {
            ToastUtil.showToast(this, "投票已截止");
        }


    }
}
