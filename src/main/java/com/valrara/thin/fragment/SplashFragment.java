package com.valrara.thin.fragment;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.valrara.thin.R;
import com.valrara.thin.ThinApp;
import com.valrara.thin.action.UserManager;
import com.valrara.thin.activity.SplashActivity;
import com.valrara.thin.config.PathConfig;
import com.valrara.thin.config.PrefsHelper;
import com.valrara.thin.net.RequestHelper;
import com.valrara.thin.util.CommonUtils;
import com.valrara.thin.util.HttpUtils;
import com.valrara.thin.util.image.ImageResizer;
import com.valrara.thin.util.os.AsyncTask;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 *<br>----------------------------------------------------------<br>
 *<br> 启动页：显示启动图和标语，同步启动图配置、客服、食物库和门店，然后进入引导页、登录页或首页
 *<br>----------------------------------------------------------<br>
 */
public class SplashFragment extends BaseTitleFragment {

    View declarationView;
    ImageView logoView;
    Drawable splashDrawable;
    View skipView;
    TextView sloganView;
    View sloganLayout;

    /**
     * The update time of the stored splash image, compared with the server's by ConfigResponseHandler.
     */
    long imageUpdateTime;

    final Handler handler = new SplashHandler(this);

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_splash_layout;
    }

    @Override
    protected void initViews(LayoutInflater inflater, View view) {
        declarationView = view.findViewById(R.id.tv_declaration);
        logoView = (ImageView) view.findViewById(R.id.iv_splash);
        skipView = view.findViewById(R.id.tv_skip);
        skipView.setOnClickListener(this);
        sloganView = (TextView) view.findViewById(R.id.tv_slogan);
        sloganLayout = view.findViewById(R.id.ll_slogan);
        showSplashImage();
        syncData();
    }

    @Override
    protected void onOtherClick(View v) {
        if (v.getId() == R.id.tv_skip) {
            handler.removeMessages(2);
            handler.sendEmptyMessage(2);
        }
    }

    /**
     * Leaves the splash screen after two seconds: to the guide on the first run, else message 2.
     */
    void scheduleSkip(FragmentActivity activity) {
        if (PrefsHelper.getBoolean(activity, "prefs_first_login", true)) {
            handler.postDelayed(new SplashActivity.FragmentLoader(activity, GuideFragment.class, this), 2000L);
        } else {
            handler.sendEmptyMessageDelayed(2, 2000L);
        }
    }

    /**
     * A downloaded, unexpired splash image is decoded off the UI thread and shown by message 1;
     * without one the default logo stays.
     */
    private void showSplashImage() {
        imageUpdateTime = PrefsHelper.getLong(activity, "prefs_splash_update_time", 0L);
        long expiredAt = PrefsHelper.getLong(activity, "prefs_splash_expired_at", 0L);
        String url = PrefsHelper.getString(activity, "prefs_splash_url", "");
        final String path = PathConfig.picDir + CommonUtils.getFileName(url);
        if (TextUtils.isEmpty(url) || expiredAt < System.currentTimeMillis() || !new File(path).exists()) {
            scheduleSkip(activity);
            return;
        }
        final Resources resources = getResources();
        AsyncTask.execute(() -> {
            Bitmap bitmap = ImageResizer.decodeFile(path, PathConfig.screenWidth, PathConfig.screenHeight, null);
            if (bitmap == null) {
                handler.post(() -> scheduleSkip(activity));
            } else {
                splashDrawable = new BitmapDrawable(resources, bitmap);
                handler.sendEmptyMessage(1);
            }
        });
    }

    private void syncData() {
        Map<String, String> params = new HashMap<>();
        params.put("key", "splash");
        params.put("last_update", String.valueOf(imageUpdateTime));
        params.put("platform", "2");
        RequestHelper.requestJson(activity, "http://api.example/app/api/v1/system/query_global_config.json", params,
                new ConfigResponseHandler(this), false);

        params = new HashMap<>();
        params.put("timestamp", PrefsHelper.getString(activity, "pref_food_timestamp", "0"));
        RequestHelper.requestJson(activity, "http://api.example/thin/api/v1/diet/list_food.json", params,
                new FoodListCallback(this), false);

        params = new HashMap<>();
        params.put("timestamp", PrefsHelper.getString(activity, "pref_store_timestamp", "0"));
        RequestHelper.requestJson(activity, "http://api.example/thin/api/v1/store/list_store.json", params,
                new StoreSyncCallback(this), false);

        if (PrefsHelper.getInt(activity, "prefs_statistic_version", 0) != 3080) {
            params = new HashMap<>();
            params.put("version", "3.0.8");
            params.put("platform", "2");
            params.put("channel", "1");
            RequestHelper.requestJson(activity, "http://api.example/thin/api/v1/statistics/submit_version.json", params,
                    new StatisticsVersionCallback(this), false);
        }

        if (!TextUtils.isEmpty(UserManager.getToken())) {
            params = new HashMap<>();
            params.put("token", UserManager.getToken());
            RequestHelper.requestJson(activity, "https://api.example/thin/api/v1/user/im/query_kefu_id.json", params,
                    new StaffIdSaveCallback(this), false);
        }
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Downloads a new splash image into the picture directory; it shows from the next start.
     */
    static final class DownloadSplashTask extends AsyncTask<Void, Void, Boolean> {
        private final String url;

        DownloadSplashTask(String url) {
            this.url = url;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return HttpUtils.downloadFile(ThinApp.instance, url, PathConfig.picDir + CommonUtils.getFileName(url));
        }
    }
}
