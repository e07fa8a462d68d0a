/*
 * Runs MainFragment in event mode by copying the launch extras into static ThinApp fields, which
 * the fragment and other code read. The fields are set on create and reset on destroy, so their
 * values hold only while this activity is alive. On destroy it also deletes the weight rows kept
 * under user id -1.
 */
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

        // Extras fill the event-mode fields that MainFragment reads: end→eventLastDay,
        // name→applyName, phone→applyPhone, storeId→applyStoreId, day→eventDay, apply→eventFirstDay.
        // When launched from EventJoinActivity, "end" and "day" are absent, giving eventLastDay
        // false and eventDay "0".
        boolean is_ok = getIntent().getBooleanExtra("end",false);
        String app_key = getIntent().getStringExtra("name");
        String app_version = getIntent().getStringExtra("phone");
        String device_id = getIntent().getStringExtra("storeId");
        int channel_id = getIntent().getIntExtra("day",0);
        boolean is_ble = getIntent().getBooleanExtra("apply",false);

        // Event mode is switched on even when no extras are present.
        ThinApp.eventMode = true;
        ThinApp.eventDay = String.valueOf(channel_id);
        ThinApp.eventFirstDay = is_ble;
        ThinApp.applyName = app_key;
        ThinApp.applyPhone = app_version;
        ThinApp.applyStoreId = device_id;
        ThinApp.eventLastDay = is_ok;

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        try {
            // Deletes every weight row whose weight_user_id is -1; a failure is logged, and the
            // reset below still runs.
            getContentResolver().delete(ThinContract.Weight.contentUri, "weight_user_id=?", new String[]{"-1"});
        } catch (Exception e) {
            e.printStackTrace();
        }

        // eventDay is not reset here and keeps its last value.
        ThinApp.eventMode = false;
        ThinApp.applyName = "";
        ThinApp.applyPhone = "";
        ThinApp.applyStoreId = "";
        ThinApp.eventLastDay = false;
        ThinApp.eventFirstDay =  false;
    }

    @Override
    public String getActivityTitle() {
        return "";
    }
}
