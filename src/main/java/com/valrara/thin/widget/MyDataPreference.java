/*
 * A preference row that lets the user pick a value from one or two scrolling columns and stores it
 * as a string. Whichever of setDisplayValues or setMinAndMax was called last sets the source: one
 * string list, two lists whose choices are joined as "first.second", or a plain integer range.
 * Each of them seeds the starting selection from the saved value and sets mState. A click opens
 * MyDataPickerDialog in that column mode and passes it the same setup. On confirm the selection is
 * turned back into a string, saved with setUserData and shown as the summary, unless it equals the
 * current value.
 */
package com.valrara.thin.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.valrara.thin.util.CommonUtils;
import com.valrara.thin.util.Logger;

import java.util.ArrayList;

public class MyDataPreference extends MyLogPreference implements PreferenceManager.OnActivityDestroyListener {
	private static final String TAG = "TH.MyDataPreference";
	private ArrayList<String> mData1;
	private ArrayList<String> mData2;
	/**
	 * Item to preselect in the first list; updated on confirm so the next opening starts at the
	 * last choice.
	 */
	private String mDefaultValue1;
	private String mDefaultValue2;
	/**
	 * Value to preselect in range mode; also updated on confirm when no list maps the index.
	 */
	private int mDefaultIndex1;
	private int mMinValue;
	private int mMaxValue;
	/**
	 * Column mode passed to the dialog; set by whichever setter ran last.
	 */
	private int mState;
	/**
	 * Current dialog; onClick checks it so a second dialog is not opened while one is showing.
	 */
	private MyDataPickerDialog mDialog;

	public MyDataPreference(Context context, AttributeSet attrs, boolean uploadLog) {
		super(context, attrs, uploadLog);
	}

	public MyDataPreference(Context context, String title, String key, boolean uploadLog) {
		this(context, title, key, null, null, uploadLog);
	}

	public MyDataPreference(Context context, String title, String key, String defaultText,
			String tipText, boolean uploadLog) {
		this(context, null, uploadLog);
		setUserId(key);
		setKey(title);
		// A non-empty defaultText becomes mValue before setSummary runs, so the row shows it at
		// once.
		if (!TextUtils.isEmpty(defaultText)) {
			mUseNetData = true;
			mValue = defaultText;
		}
		mTipText = tipText;
		setSummary();
	}

	private void openTimeDialog() {
		try {
			mDialog = new MyDataPickerDialog(getContext(), mState,
					new android.content.DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The dialog is dismissed before the selection is read; the picker
							// object still holds the values.
							dialog.dismiss();
							if (which == DialogInterface.BUTTON_POSITIVE) {
								// The index maps to a list item when a list exists and the index
								// is inside it; otherwise the number itself is the value. Example:
								// range mode at 75 saves "75" and keeps 75 as the next default.
								if (mState == MyDataPickerDialog.SINGLE_COLUMN) {
									int index = mDialog.getSelectedIndex1();
									String selectedTimeStr = String.valueOf(index);
									if (mData1 != null && index < mData1.size()) {
										selectedTimeStr = mData1.get(index);
										mDefaultValue1 = selectedTimeStr;
									} else {
										mDefaultIndex1 = index;
									}

									// An unchanged value returns early, so nothing is saved or
									// redrawn.
									if (TextUtils.equals(mValue, selectedTimeStr)) {
										return;
									}
									setUserData(selectedTimeStr);
									setSummary(selectedTimeStr);
								} else if (mState == MyDataPickerDialog.TWO_COLUMN) {
									// Each column is mapped on its own; an index past the end of
									// its list falls back to the number.
									int index1 = mDialog.getSelectedIndex1();
									String selectedTimeStr1 = String.valueOf(index1);
									if (mData1 != null) {
										if (index1 < mData1.size()) {
											selectedTimeStr1 = mData1.get(index1);
											mDefaultValue1 = selectedTimeStr1;
										}
									}

									int index2 = mDialog.getSelectedIndex2();
									String selectedTimeStr2 = String.valueOf(index2);
									if (mData2 != null) {
										if (index2 < mData2.size()) {
											selectedTimeStr2 = mData2.get(index2);
											mDefaultValue2 = selectedTimeStr2;
										}
									}

									// Stays null when either part is empty. Example: "-0" with "0"
									// becomes "0.0", while "-0" with "5" stays "-0.5".
									String newValue = null;
									if (!TextUtils.isEmpty(selectedTimeStr1) && !TextUtils.isEmpty(selectedTimeStr2)) {
										if (CommonUtils.toInt(selectedTimeStr2) == 0 && selectedTimeStr1.equals("-0")) {
											mDefaultValue1 = selectedTimeStr1 = "0";
										}

										newValue = selectedTimeStr1 + "." + selectedTimeStr2;
									}

									if (TextUtils.equals(mValue, newValue)) {
										return;
									}

									setUserData(newValue);
									setSummary(newValue);
								}
							}
						}
					});

			// A first list alone gives one list column and both lists give two; with no first list
			// the dialog uses the range, even if mData2 is set.
			if (mData1 != null && mData2 == null) {
				mDialog.setDisplayValues(mData1, mDefaultValue1);
			} else if (mData1 != null) {
				mDialog.setDisplayValues(mData1, mDefaultValue1, mData2, mDefaultValue2);
			} else {
				mDialog.setMinAndMax(mMinValue, mMaxValue, mDefaultIndex1);
			}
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
		// Repeated taps while the dialog is showing are ignored.
		if (mDialog != null && mDialog.isShowing()) {
			return;
		}
		openTimeDialog();
	}

	public void setDisplayValues(ArrayList<String> data1, String default1) {
		mData1 = data1;
		String value = getValue();
		// The saved value takes priority over default1, so a saved "b" preselects "b".
		mDefaultValue1 = TextUtils.isEmpty(value) ? default1 : value;
		mState = MyDataPickerDialog.SINGLE_COLUMN;
	}

	public void setDisplayValues(ArrayList<String> data1, String default1, ArrayList<String> data2,
			String default2) {
		mData1 = data1;
		mData2 = data2;
		String value = getValue();
		// Splits the saved value at the first dot: "12.5" gives "12" and "5", "12" gives "12" and
		// "0", and an empty value uses the defaults.
		if (!TextUtils.isEmpty(value)) {
			if (value.contains(".")) {
				mDefaultValue1 = value.substring(0, value.indexOf("."));
				mDefaultValue2 = value.substring(value.indexOf(".") + 1);
			} else {
				mDefaultValue1 = value;
				mDefaultValue2 = "0";
			}
		} else {
			mDefaultValue1 = default1;
			mDefaultValue2 = default2;
		}
		mState = MyDataPickerDialog.TWO_COLUMN;
	}

	public void setMinAndMax(int min1, int max2, int defaultValue) {
		String value = getValue();
		mDefaultIndex1 = defaultValue;
		mMinValue = min1;
		mMaxValue = max2;
		// The saved value is used only when it parses to a number from 1 to mMaxValue. Example:
		// with max 100, "75" gives 75, while "0" or "150" keep defaultValue. mMinValue is not
		// checked.
		if (value != null) {
			int selectedIndex = CommonUtils.toInt(value);
			if (selectedIndex != 0 && selectedIndex > -1 && selectedIndex <= mMaxValue) {
				mDefaultIndex1 = selectedIndex;
			}
		}
		mState = MyDataPickerDialog.SINGLE_COLUMN;
	}

	public void setSummary() {
		setSummary(getValue());
	}
}
