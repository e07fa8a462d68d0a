/*
 * Drives the splash screen from messages. Message 1 shows the splash image, slogan and skip
 * control, then schedules the skip. Message 2 leaves the splash, for login when there is no token
 * and for MainActivity otherwise. Other message codes are ignored.
 */
package com.valrara.thin.fragment;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ImageView;
import android.view.View;

import com.valrara.thin.action.UserManager;
import com.valrara.thin.activity.MainActivity;
import com.valrara.thin.activity.SplashActivity;

class SplashHandler extends Handler {
    final SplashFragment owner;

    SplashHandler(SplashFragment owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1: {
                // The declaration view may be absent, so it alone is null-checked; the other views
                // are used directly.
                if (owner.declarationView != null) {
                    owner.declarationView.setVisibility(View.GONE);
                }
                owner.logoView.setScaleType(ImageView.ScaleType.FIT_XY);
                owner.logoView.setImageDrawable(owner.splashDrawable);
                owner.skipView.setVisibility(View.VISIBLE);
                String slogan = UserManager.getActiveUser().slogan;
                // A user without a slogan gets the built-in default text.
                if (TextUtils.isEmpty(slogan)) {
                    slogan = "今天开始，我就要瘦啦！";
                }
                owner.sloganView.setText(slogan);
                owner.sloganLayout.setVisibility(View.VISIBLE);
                owner.scheduleSkip(owner.activity);
                break;
            }
            case 2: {
                // Without a stored token the login fragment is loaded in place; with one,
                // MainActivity starts and the splash activity finishes, so going back does not
                // return to it.
                if (TextUtils.isEmpty(UserManager.getToken())) {
                    new SplashActivity.FragmentLoader(owner.activity, LoginFragment.class, owner).run();
                } else {
                    // jump to home
                    try {
                        owner.startActivity(new Intent(owner.activity, MainActivity.class));
                        owner.activity.finish();
                    } catch (Exception e) {
                        // Failures while starting the home screen are only printed, which leaves
                        // the splash screen showing.
                        e.printStackTrace();
                    }
                }
                break;
            }
        }
    }
}
