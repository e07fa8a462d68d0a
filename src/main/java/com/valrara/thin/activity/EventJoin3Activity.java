package com.valrara.thin.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.valrara.thin.ThinApp;
import com.valrara.thin.fragment.MainFragment;
import com.valrara.thin.provider.ThinContract;

public class EventJoin3Activity extends BaseFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return MainFragment.newInstance();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Extras fill ThinApp fields under different names: end→pushEnabled, name→appKey,
        // phone→appVersion, storeId→deviceId, day→channel, apply→bleEnabled. When launched from
        // EventJoinActivity, "end" and "day" are absent, giving pushEnabled false and channel "0".
        boolean is_ok = getIntent().getBooleanExtra("end",false);
        String app_key = getIntent().getStringExtra("name");
        String app_version = getIntent().getStringExtra("phone");
        String device_id = getIntent().getStringExtra("storeId");
        int channel_id = getIntent().getIntExtra("day",0);
        boolean is_ble = getIntent().getBooleanExtra("apply",false);

        // These are process-wide statics and stay set until this activity's onDestroy resets them.
        ThinApp.logEnabled = true;
        ThinApp.channel = String.valueOf(channel_id);
        ThinApp.bleEnabled = is_ble;
        ThinApp.appKey = app_key;
        ThinApp.appVersion = app_version;
        ThinApp.deviceId = device_id;
        ThinApp.pushEnabled = is_ok;

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Removes weight rows stored under user id "-1". A failing delete is only logged, so the
        // resets below still run.
        try {
            getContentResolver().delete(ThinContract.Weight.contentUri, "weight_user_id=?", new String[]{"-1"});
        } catch (Exception e) {
            e.printStackTrace();
        }

        ThinApp.logEnabled = false;
        ThinApp.appKey = "";
        ThinApp.appVersion = "";
        ThinApp.deviceId = "";
        ThinApp.pushEnabled = false;
        ThinApp.bleEnabled =  false;
    }

    @Override
    public String getActivityTitle() {
        return "";
    }
}
