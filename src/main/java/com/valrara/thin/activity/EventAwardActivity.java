/*
 * Hosts a PrizeListFragment and closes itself when a child started with request code 612 reports
 * success.
 */
package com.valrara.thin.activity;

import android.content.Intent;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.valrara.thin.fragment.PrizeListFragment;

public class EventAwardActivity extends BaseFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return PrizeListFragment.newInstance();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(612 == requestCode){
            // A result that arrives without a data intent leaves this activity open.
            if(data == null){
                return;
            }
            String result = data.getStringExtra("success");
            // Only the exact string success in the success extra finishes; any other value or a
            // missing extra keeps the activity open.
            if(TextUtils.equals(result,"success")){
                finish();
            }
        }
    }

    @Override
    public String getActivityTitle() {
        return null;
    }
}
