/*
 * Hosts a ThinListFragment built from the launching intent's id, showadd and advisorId extras,
 * with the title taken from the title extra or a fixed default. For two specific titles a
 * right-hand text button is shown. Clicking it opens CourseHistoryFragmentActivity for the current
 * user with changeName set.
 */
package com.valrara.thin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.valrara.thin.R;
import com.valrara.thin.action.UserManager;
import com.valrara.thin.fragment.ThinListFragment;

public class DiagnosisListFragmentActivity extends BaseFragmentActivity {

    @Override
    public String getActivityTitle() {
        // A missing or empty title extra falls back to the default title.
        return getIntent().getStringExtra("title") != null && !TextUtils.isEmpty(getIntent().getStringExtra("title")) ? getIntent().getStringExtra("title") : "随诊日志";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra("title");
        // Only these two titles get the history button; any other title leaves the right text
        // unset.
        if(TextUtils.equals(title,"减肥日志") || TextUtils.equals(title,"随诊日志")){
            setRightText("历史日志");
        }
        setLeftImage(R.drawable.icon_back);
    }

    @Override
    protected Fragment createFragment() {
        return ThinListFragment.newInstance(getIntent().getStringExtra("id"), getIntent().getBooleanExtra("showadd", false),getIntent().getStringExtra("advisorId"));
    }

    @Override
    protected void onRightClick(View v) {
        startActivity(new Intent(this, CourseHistoryFragmentActivity.class)
                .putExtra("id", UserManager.getUserId())
                .putExtra("changeName", true));
    }
}
