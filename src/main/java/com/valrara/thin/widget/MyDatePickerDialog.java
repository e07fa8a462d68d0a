/*
 * Shows a confirm/cancel dialog around a DatePicker capped at the current moment, and keeps the
 * date the user scrolls to for the caller. The constructor seeds the picker and shows it at once.
 * onDateChanged copies every change into mYear, mMonth and mDay, and getDate returns them after
 * the button press. The month is zero-based, as in Calendar.
 */
package com.valrara.thin.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.valrara.thin.R;
import com.valrara.thin.util.CommonUtils;

public class MyDatePickerDialog implements DatePicker.OnDateChangedListener {
	protected CustomDialog mDialog;
	private DatePicker mDatePicker;

	private int mYear, mMonth, mDay;

	public MyDatePickerDialog(Context context, DialogInterface.OnClickListener listener, int year,
			int monthOfYear, int dayOfMonth) {
		mYear = year;
		mMonth = monthOfYear;
		mDay = dayOfMonth;

		CustomDialog.Builder builder = new CustomDialog.Builder(context)
				.setOnClickListener(listener).setNegativeButton("取消").setPositiveButton("确定");
		builder.create(R.layout.dialog_normal_layout);
		mDatePicker = new DatePicker(context);
		mDatePicker.init(mYear, mMonth, mDay, this);
		// Hides the calendar view so only the spinner columns are shown.
		mDatePicker.setCalendarViewShown(false);
		setDatePickerDividerColor(mDatePicker);

		builder.setContentView(mDatePicker);
		mDialog = builder.create();
		mDialog.show();
		// The maximum is taken at construction time, so days after today cannot be chosen.
		mDatePicker.setMaxDate(System.currentTimeMillis());
	}

	/**
	 * Assumes the picker's first child is a LinearLayout whose first child holds the NumberPicker
	 * columns; any cast or lookup failure is swallowed and the default dividers stay.
	 */
	private void setDatePickerDividerColor(DatePicker datePicker) {
		try {
			LinearLayout llayout1 = (LinearLayout) datePicker.getChildAt(0);
			LinearLayout llayout2 = (LinearLayout) llayout1.getChildAt(0);
			for (int i = 0; i < llayout2.getChildCount(); i++) {
				NumberPicker np = (NumberPicker) llayout2.getChildAt(i);
				CommonUtils.setDividerColor(np);
			}
		} catch (Exception e) {}
	}

	public void destory() {
		if (mDialog != null) {
			mDialog.dismiss();
		}
	}

	/**
	 * Returns a new array on each call: {year, zero-based month, day}.
	 */
	public int[] getDate() {
		return new int[] { mYear, mMonth, mDay };
	}

	public boolean isShowing() {
		return mDialog != null && mDialog.isShowing();
	}

	@Override
	public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		mYear = year;
		mMonth = monthOfYear;
		mDay = dayOfMonth;
	}
}
