/*
 * Hosts the competition application form for the topic_id extra without a title bar. Once any
 * answers are filled in, it asks for confirmation before leaving.
 */
package com.valrara.thin.activity;

import android.content.DialogInterface;

import androidx.fragment.app.Fragment;

import com.valrara.thin.fragment.BaseListFragment;
import com.valrara.thin.fragment.CompetitionApplyFragment;
import com.valrara.thin.util.DialogUtils;

public class CompetitionApplyActivity extends BaseFragmentActivity {
    private BaseListFragment applyFragment;

    @Override
    public String getActivityTitle() {
        return null;
    }

    @Override
    protected Fragment createFragment() {
        applyFragment = CompetitionApplyFragment.newInstance(getIntent().getStringExtra("topic_id"));
        return applyFragment;
    }

    @Override
    public void onBackPressed() {
        // The cast relies on createFragment always storing a CompetitionApplyFragment in
        // applyFragment.
        if(((CompetitionApplyFragment) applyFragment).getAnswerCount() > 0) {
            DialogUtils.showConfirmDialog(this, "提示", "是否放弃此次填写？", "是", "否", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    // The dialog is dismissed on either button, but only the positive button (是)
                    // finishes; choosing 否 keeps the form open.
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        finish();
                    }
                }
            });
        } else {
            super.onBackPressed();
        }
    }

}
