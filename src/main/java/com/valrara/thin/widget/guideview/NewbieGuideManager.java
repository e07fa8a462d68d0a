/*
 * Shows a highlight guide once per guide type and records that it was shown in the Activity's
 * private preferences. The constructor binds a NewbieGuide to the Activity, addView adds the views
 * to highlight, and show clears the per-type flag before it posts the guide build after a delay.
 * The posted task turns each GuideRes into an indicator image when its text is empty, or a message
 * when it is not, and then shows the guide. isNeverShowed reads the same flag, which is true when
 * it has never been written.
 */
package com.valrara.thin.widget.guideview;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class NewbieGuideManager {
	public static final int TYPE_CLICK = 0;
	public static final int TYPE_NOT_CLICK = 1;

	private static final String TAG = "newbie_guide";
	private Activity mActivity;
	private SharedPreferences sp;
	private NewbieGuide mNewbieGuide;
	private List<GuideRes> mListRes = new ArrayList<>();
	private int mType;

	public NewbieGuideManager(Activity a, int type, List<GuideRes> mListRes) {
		mNewbieGuide = new NewbieGuide(a);
		sp = a.getSharedPreferences(TAG, Context.MODE_PRIVATE);
		mActivity = a;
		mType = type;
		this.mListRes = mListRes;
	}

	public static boolean isNeverShowed(Activity activity,int type) {
		SharedPreferences sp = activity.getSharedPreferences(TAG, Context.MODE_PRIVATE);
		// The key is TAG plus the type number, so TYPE_CLICK is stored under "newbie_guide0".
		return sp.getBoolean(TAG + type, true);
	}

	public NewbieGuideManager addView(View v, int alpha) {
		mNewbieGuide.addHighLightView(v, alpha);
		return this;
	}

	public void show() {
		show(0);
	}

	public void showWithListener(int delay, NewbieGuide.OnGuideChangedListener listener) {
		mNewbieGuide.setOnGuideChangedListener(listener);
		show(delay);
	}

	public void show(int delay) {
		// The flag is written before the delayed post runs, so the type counts as shown even if
		// the guide is never built.
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(TAG + mType, false);
		editor.apply();

		// Handler() binds to the calling thread's Looper, so show must be called from a thread
		// that has one, normally the UI thread.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				switch (mType) {
				case TYPE_CLICK:
					// Only TYPE_CLICK makes the whole overlay touchable. TYPE_NOT_CLICK keeps the
					// guide's default touch handling.
					mNewbieGuide.setEveryWhereTouchable(true);
					break;
				case TYPE_NOT_CLICK:
					break;
				default:
					// Types other than the two constants return here and add nothing to the guide.
					return;
				}
				for(GuideRes res: mListRes) {
					if(TextUtils.isEmpty(res.getStr())) {
						mNewbieGuide.addIndicateImg(res.getDrawable(),res.getOffsetX(),res.getOffsetY());
					} else {
						mNewbieGuide.addMsgAndKnowTv(res.getStr(),res.getOffsetY());
					}
				}
				mNewbieGuide
						.show();
			}
		}, delay);
	}

}
