/*
 * Lists the groups a user has checked in to. The user is the one named by the userID extra or,
 * when that extra is missing or empty, the logged-in user. The title differs depending on whether
 * that id equals the logged-in user's id.
 */
package com.valrara.thin.activity;

import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.valrara.thin.R;
import com.valrara.thin.action.UserManager;
import com.valrara.thin.fragment.SignedGroupListFragment;

public class MySignedGroupActivity extends BaseFragmentActivity {

    private String userId;

    @Override
    protected Fragment createFragment() {
        setLeftImage(R.drawable.icon_back);
        userId = getIntent().getStringExtra("userID");
        if (TextUtils.isEmpty(userId)) {
            userId = UserManager.getUserId();
        }

        return SignedGroupListFragment.newInstance(userId);
    }

    @Override
    public String getActivityTitle() {
        // Resolves the id again instead of reading the field, so the title does not depend on
        // createFragment having run first.
        userId = getIntent().getStringExtra("userID");
        if (TextUtils.isEmpty(userId)) {
            userId = UserManager.getUserId();
        }
        String title;
        if (TextUtils.equals(UserManager.getUserId(), userId))
            title = "我打过卡的小组";
        else title = "TA打过卡的小组";
        return title;
    }
}
