/*
 * Opens a screen chosen by the clicked view's integer tag, starting it from the owning adapter's
 * activity: 20 opens PublicForumActivity, 35 MyDetailActivity and 25 PublicQuestionActivity.
 */
package com.valrara.thin.adapter;

import android.content.Intent;
import android.view.View;

import com.valrara.thin.activity.MyDetailActivity;
import com.valrara.thin.activity.PublicForumActivity;
import com.valrara.thin.activity.PublicQuestionActivity;

/**
 * Opens the screen for a mission's go-to-finish button. The tag is the mission id that
 * GainPointAdapter sets.
 */
class ActivityLauncherClick implements View.OnClickListener {
	final GainPointAdapter owner;

	ActivityLauncherClick(GainPointAdapter owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		// Unboxing throws if the tag is null or not an Integer; any other id matches no case and
		// the click does nothing.
		int id = (Integer) v.getTag();
		switch (id) {
		case 20:
			Intent forumintent = new Intent(owner.activity, PublicForumActivity.class);
			owner.activity.startActivity(forumintent);
			break;
		case 35:
			Intent faceterIntent = new Intent(owner.activity, MyDetailActivity.class);
			owner.activity.startActivity(faceterIntent);
			break;
		case 25:
			Intent question = new Intent(owner.activity, PublicQuestionActivity.class);
			owner.activity.startActivity(question);
			break; // 发起提问
		}
	}
}
