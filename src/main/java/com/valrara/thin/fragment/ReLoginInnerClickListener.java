/*
 * Button handler for a re-login prompt; all buttons except positive start SplashActivity.
 */
package com.valrara.thin.fragment;

import android.content.DialogInterface;
import android.content.Intent;

import com.valrara.thin.activity.SplashActivity;

/**
 * Re-login prompt raised from a group link span. The positive button only dismisses.
 */
class ReLoginInnerClickListener implements DialogInterface.OnClickListener {
    final TopicDetailFragment3.GroupLinkSpan owner;

    ReLoginInnerClickListener(TopicDetailFragment3.GroupLinkSpan owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            dialog.dismiss();
        } else {
            // The activity is reached through the span's fragment, so it must still be attached
            // when the button is pressed.
            Intent intent = new Intent(this.owner.fragment.activity, SplashActivity.class).putExtra("login", true).putExtra("kick", false);
            // The flags start SplashActivity in a freshly cleared task, so Back cannot return to
            // the topic.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            this.owner.fragment.activity.startActivity(intent);
            dialog.dismiss();
        }

    }
}
