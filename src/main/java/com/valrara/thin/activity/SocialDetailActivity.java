/*
 * Opens a topic detail screen from the intent's id, type and showInput extras, closing itself
 * instead when no id is given.
 */
package com.valrara.thin.activity;

import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.valrara.thin.fragment.TopicDetailFragment3;

public class SocialDetailActivity extends BaseFragmentActivity {
    @Override
    protected Fragment createFragment() {
        // When the extras are missing, type defaults to 1 and showInput to false.
        int status = getIntent().getIntExtra("type", 1);
        String id = getIntent().getStringExtra("id");
        boolean showInput = getIntent().getBooleanExtra("showInput", false);
        if (TextUtils.isEmpty(id)) {
            finish();
            return null;
        }
        return TopicDetailFragment3.newTopic(id, status, showInput);
    }

    @Override
    public String getActivityTitle() {
        return null;
    }
}
