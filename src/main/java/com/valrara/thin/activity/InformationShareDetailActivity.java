/*
 * Hosts a ShareDetailFragment built from intent extras: share_number (0 if absent), master_id,
 * isFromMy (false if absent) and user_id. It returns no title of its own.
 */
package com.valrara.thin.activity;

import androidx.fragment.app.Fragment;

import com.valrara.thin.fragment.ShareDetailFragment;

public class InformationShareDetailActivity extends BaseFragmentActivity {
    @Override
    protected Fragment createFragment() {
        String masterId = getIntent().getStringExtra("master_id");
        int shareRefId = getIntent().getIntExtra("share_number", 0);
        String userId = getIntent().getStringExtra("user_id");
        return ShareDetailFragment.newInstance(shareRefId, masterId,
                getIntent().getBooleanExtra("isFromMy", false), userId);
    }

    @Override
    public String getActivityTitle() {
        return null;
    }
}
