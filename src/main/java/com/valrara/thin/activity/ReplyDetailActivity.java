/*
 * Sends the detail screen to one of two RewardFragment factories depending on is_competition. Both
 * receive id, type (default 0) and data.
 */
package com.valrara.thin.activity;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.valrara.thin.fragment.RewardFragment;

/**
 * 回复/答案详情 (RewardFragment): type 0 回复, 其他为答案; 辩论帖带 is_competition, topic_id, send_able.
 */
public class ReplyDetailActivity extends BaseFragmentActivity {

    @Override
    protected Fragment createFragment() {
        Intent intent = getIntent();
        String id = intent.getStringExtra("id");
        int type = intent.getIntExtra("type", 0);
        String data = intent.getStringExtra("data");
        if (intent.getBooleanExtra("is_competition", false)) {
            // The competition variant also receives topic_id, a fixed true flag, and send_able,
            // which defaults to false.
            return RewardFragment.newCompetitionInstance(intent.getStringExtra("topic_id"), true,
                    intent.getBooleanExtra("send_able", false), id, type, data);
        }
        return RewardFragment.newInstance(id, type, data);
    }

    @Override
    public String getActivityTitle() {
        return null;
    }
}
