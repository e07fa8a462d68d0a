/*
 * Shows a CustomDialog with a 24-hour TimePicker as soon as it is constructed. The picker's change
 * callback keeps mHour and mMinute current, so getTime returns the last time shown even after the
 * dialog closes. The caller's click listener receives the button presses and reads that time.
 */
package com.valrara.thin.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import com.valrara.thin.R;
import com.valrara.thin.util.CommonUtils;

public class MyTimePickerDialog implements TimePicker.OnTimeChangedListener  {
	protected CustomDialog mDialog;
	private int mHour;
	private int mMinute;
	private TimePicker mTimePicker;

	public MyTimePickerDialog(Context context, DialogInterface.OnClickListener l, int hour, int minute) {
		mHour = hour;
		mMinute = minute;
		CustomDialog.Builder builder = new CustomDialog.Builder(context)
				.setOnClickListener(l)
				.setNegativeButton("取消")
				.setPositiveButton("确定");
		builder.create(R.layout.dialog_normal_layout);
		mTimePicker = new TimePicker(context);
		mTimePicker.setIs24HourView(true);
		mTimePicker.setCurrentHour(mHour);
		mTimePicker.setCurrentMinute(mMinute);
		mTimePicker.setOnTimeChangedListener(this);
		setDatePickerDividerColor(mTimePicker);
		builder.setContentView(mTimePicker);

		mDialog = builder.create();
		mDialog.show();
	}

	/**
	 * Walks the picker's internal views, child 0 and then its child 1, and recolors each
	 * NumberPicker divider. A different view layout throws, which is caught and leaves the default
	 * dividers.
	 */
	private void setDatePickerDividerColor(TimePicker datePicker) {
		// Divider changing:

		// 获取 mSpinners
		try {
			LinearLayout mSpinners = (LinearLayout) datePicker
					.getChildAt(0);

			// 获取 NumberPicker
			LinearLayout mlayout = (LinearLayout) mSpinners.getChildAt(1);
			for (int i = 0; i < mlayout.getChildCount(); i++) {
				View np = mlayout.getChildAt(i);
				if(np instanceof NumberPicker){
					CommonUtils.setDividerColor((NumberPicker)np);
				}
			}
		} catch (Exception e) {}

	}

	public void destory() {
		// Does nothing when no dialog was built.
		if(mDialog != null) {
			mDialog.dismiss();
		}
	}
	
	public int[] getTime() {
		return new int[]{mHour, mMinute};
	}
	
	public boolean isShowing() {
		return mDialog != null && mDialog.isShowing();
	}
	
	@Override
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
		mHour = hourOfDay;
		mMinute = minute;
	}
}
