/*
 * A time answer row that opens MyTimePickerDialog on click and stores the chosen time as a
 * zero-padded "hour:minute" string. mHour and mMinute seed the picker; they come from the stored
 * value through setSummary and setDefaultTime, and they are updated after each confirmed choice.
 * An open dialog is dismissed when the activity is destroyed.
 */
package com.valrara.thin.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.valrara.thin.util.CommonUtils;
import com.valrara.thin.util.Logger;

import java.util.Calendar;

public class MyTimePreference extends MyLogPreference implements PreferenceManager.OnActivityDestroyListener {
	private static final String TAG = "TH.MyDatePreference";
	private int mHour;
	private int mMinute;
	private MyTimePickerDialog mDialog;



	private void openTimeDialog() {
        try {
            // Both fields at zero are treated as unset and replaced by the current time, so a
            // stored 00:00 also opens at the current time.
            if(mMinute == 0 && mHour == 0) {
            	Calendar calendar = Calendar.getInstance();
				mHour = calendar.get(Calendar.HOUR_OF_DAY);
				mMinute = calendar.get(Calendar.MINUTE);
			}
			mDialog = new MyTimePickerDialog(getContext(), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,
						int which) {
					dialog.dismiss();
					switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						int[] time = mDialog.getTime();
						if(time != null && time.length == 2) {
							// Pads each part to two digits: 9 and 5 give "09:05".
							String value = (time[0] < 10 ? "0" : "") + time[0] 
									+ ":" + (time[1] < 10 ? "0" : "") + time[1];
							// An unchanged time is neither saved nor reported to the listener.
							if(!TextUtils.equals(mValue, value)) {
								setUserData(value);
								setSummary(value);
								setDefaultTime(value);
							}
						}
						break;
					}
				}
			}, mHour, mMinute);
		} catch (Throwable e) {
			Logger.logException(TAG, e);
		}
	}

	public void setDefaultTime(String time) {
		if(!TextUtils.isEmpty(time)) {
			String[] split = time.split(":");
			// Only a string with exactly two colon-separated parts updates the fields, so "09:05"
			// gives 9 and 5; anything else keeps the previous time.
			if(split.length == 2) {
				mHour = CommonUtils.toInt(split[0]);
				mMinute = CommonUtils.toInt(split[1]);
			}
		}
	}
	



	@Override
	public void onActivityDestroy() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.destory();
		}
	}
	
	@Override
	protected void onClick() {
		// A second dialog is not opened while one is showing.
		if (mDialog == null || !mDialog.isShowing()) {
			openTimeDialog();
		}
	}

	
	
	
	public MyTimePreference(Context context, AttributeSet attrs, boolean isRequired) {
		super(context, attrs, isRequired);
	}

	public MyTimePreference(Context context, String key, String id, boolean isRequired) {
		this(context, key, id, null, null, isRequired);
	}

	/**
	 * 	key and id specify data owner. primary
	 *	(eg. id: 1 saves value "apple" and id; 2 saves value "tiger", 1 and 2 both have key "animal"
	 * @param extra initial value; when not empty it is used instead of the stored one
	 * @param defaultValue tip text shown while no time is chosen
	 */
	public MyTimePreference(Context context, String key, String id, String extra, String defaultValue, boolean isRequired) {
		this(context, null, isRequired);
		setUserId(id);
		setKey(key);
		if(!TextUtils.isEmpty(extra)) {
			mUseNetData = true;
			mValue = extra;
		}
		// An empty tip falls back to a fixed choose-time prompt.
		mTipText = TextUtils.isEmpty(defaultValue) ? "点击选择时间" : defaultValue;
		setSummary();
	}
	
	public void setSummary() {
		String value = getValue();
		setSummary(value);
		setDefaultTime(value);
	}

	public void setDefaultTime(int hour, int minute) {
		mHour = hour;
		mMinute = minute;
	}
	
}
