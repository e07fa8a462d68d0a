/*
 * A preference row that picks a date and stores it as the epoch-millisecond string of that day,
 * shown as yyyy/MM/dd. mYear, mMonth and mDay hold the date the dialog opens on. They are seeded
 * from the saved value by setSummary, from setDefaultDay, or from today when all three are zero.
 * On confirm the chosen date is turned into milliseconds, saved with setUserData, shown, and
 * becomes the next starting date.
 */
package com.valrara.thin.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.valrara.thin.util.CommonUtils;
import com.valrara.thin.util.Logger;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class MyDatePreference extends MyLogPreference implements PreferenceManager.OnActivityDestroyListener {
	private static final String TAG = "TH.MyDatePreference";
	private int mYear;
	private int mMonth;
	private int mDay;
	private MyDatePickerDialog mDialog;

	public MyDatePreference(Context context, AttributeSet attrs, boolean uploadLog) {
		super(context, attrs, uploadLog);
	}

	public MyDatePreference(Context context, String title, String key, boolean uploadLog) {
		this(context, title, key, null, null, uploadLog);
	}

	public MyDatePreference(Context context, String title, String key, String defaultText,
			String tipText, boolean uploadLog) {
		this(context, null, uploadLog);
		setUserId(key);
		setKey(title);
		if (!TextUtils.isEmpty(defaultText)) {
			mUseNetData = true;
			mValue = defaultText;
		}
		mTipText = TextUtils.isEmpty(tipText) ? "点击选择日期" : tipText;
		setSummary();
	}

	private void openTimeDialog() {
		try {
			// All three zero means no starting date has been set, so today is used.
			if (mYear == 0 && mMonth == 0 && mDay == 0) {
				Calendar calendar = Calendar.getInstance();
				mYear = calendar.get(Calendar.YEAR);
				mMonth = calendar.get(Calendar.MONTH);
				mDay = calendar.get(Calendar.DAY_OF_MONTH);
			}

			mDialog = new MyDatePickerDialog(getContext(),
					new android.content.DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							if (which == DialogInterface.BUTTON_POSITIVE) {
								int[] days = mDialog.getDate();
								if (days == null || days.length != 3) {
									return;
								}

								Calendar calendar = Calendar.getInstance();
								// set(year, month, day) keeps the time of day from getInstance, so
								// picking a day at 14:30 stores that day at 14:30.
								calendar.set(days[0], days[1], days[2]);

								String newValue = String.valueOf(calendar.getTimeInMillis());
								if (TextUtils.equals(mValue, newValue)) {
									return;
								}

								setUserData(newValue);
								String summary = new SimpleDateFormat("yyyy/MM/dd")
										.format(calendar.getTimeInMillis());
								setSummary(summary);

								// Reads the fields back from the saved value, so the next opening
								// starts at the chosen day.
								setDefaultDay(newValue);
							}
						}
					}, mYear, mMonth, mDay);
		} catch (Throwable e) {
			Logger.error(TAG, e);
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
		if (mDialog != null && mDialog.isShowing()) {
			return;
		}
		openTimeDialog();
	}

	/**
	 * An empty or null value leaves the current starting date unchanged.
	 */
	public void setDefaultDay(String value) {
		if (!TextUtils.isEmpty(value)) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(CommonUtils.toLong(value));
			mYear = calendar.get(Calendar.YEAR);
			mMonth = calendar.get(Calendar.MONTH);
			mDay = calendar.get(Calendar.DAY_OF_MONTH);
		}
	}

	/**
	 * month is zero-based, matching Calendar.MONTH and the dialog.
	 */
	public void setDefaultDay(int year, int month, int day) {
		mYear = year;
		mMonth = month;
		mDay = day;
	}

	/**
	 * Formats the saved milliseconds as yyyy/MM/dd, passes an empty value through as is, and then
	 * seeds the starting date from it.
	 */
	public void setSummary() {
		String value = getValue();
		if (!TextUtils.isEmpty(value)) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(CommonUtils.toLong(value));
			setSummary(new SimpleDateFormat("yyyy/MM/dd").format(calendar.getTime()));
		} else {
			setSummary(value);
		}
		setDefaultDay(value);
	}
}
