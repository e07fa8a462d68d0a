/*
 * Opens the reply detail screen for the reply id held in the tapped expand label's tag. The id
 * goes as the "id" extra with "type" set to 1, started from the adapter's activity.
 */
package com.valrara.thin.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.valrara.thin.activity.ReplyDetailActivity;

class ReplyClickListener implements View.OnClickListener {
    final QuestionDetailAdapter2 adapter;

    ReplyClickListener(final QuestionDetailAdapter2 adapter) {
        super();
        this.adapter = adapter;
    }

    @Override
    public void onClick(final View v) {
        final String replyId = (String) v.getTag();
        final Activity activity = this.adapter.activity;
        final Intent intent = new Intent(this.adapter.activity, ReplyDetailActivity.class).putExtra("type", 1).putExtra("id", replyId);
        activity.startActivity(intent);
    }
}
