/*
 * Hosts a CouponListFragment for the user id passed in the UserId extra, falling back to the
 * logged-in user, and uses an empty title.
 */
package com.valrara.thin.activity;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.valrara.thin.action.UserManager;
import com.valrara.thin.fragment.CouponListFragment;

public class EventCouponActivity extends BaseFragmentActivity {

    @Override
    protected Fragment createFragment() {
        String mTestUserId = getIntent().getStringExtra("UserId");

        // An empty extra is treated the same as a missing one.
        mTestUserId = TextUtils.isEmpty(mTestUserId) ? UserManager.getUserId() : mTestUserId;
        return CouponListFragment.newInstance(mTestUserId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public String getActivityTitle() {
        return "";
    }
}
