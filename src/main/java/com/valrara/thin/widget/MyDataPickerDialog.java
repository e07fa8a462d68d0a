/*
 * Shows a confirm/cancel dialog with one or two scrolling number pickers and records the value
 * each picker lands on, so the caller can read it after a button press. The constructor builds and
 * shows the dialog at once, so the caller fills the pickers afterwards through setDisplayValues
 * (string lists) or setMinAndMax (numeric ranges). Each scroll reaches onValueChange, which stores
 * the new value in mSelectedIndex1 or mSelectedIndex2 by picker id. The click listener passed in
 * then reads these values through the getters. The pickers' inner text fields are hidden and made
 * non-editable, so values can only be scrolled.
 */
package com.valrara.thin.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.valrara.thin.R;
import com.valrara.thin.util.CommonUtils;

import java.util.ArrayList;

public class MyDataPickerDialog implements NumberPicker.OnValueChangeListener {
	/**
	 * Column modes for the constructor's column argument; MyDataPreference keeps one in mState and
	 * passes it here.
	 */
	public static final int SINGLE_COLUMN = 0;
	public static final int TWO_COLUMN = 1;
	protected CustomDialog mDialog;
	private NumberPicker mNumberPicker1;
	private NumberPicker mNumberPicker2;
	private EditText mEditText1;
	private EditText mEditText2;
	/**
	 * View with id point, shown together with the second picker.
	 */
	private View mPoint;
	/**
	 * Last value of picker 1: a list position after setDisplayValues, or the raw number in the
	 * min..max range after setMinAndMax.
	 */
	private int mSelectedIndex1;
	private int mSelectedIndex2;

	public MyDataPickerDialog(Context context, int column, DialogInterface.OnClickListener listener) {
		CustomDialog.Builder builder = new CustomDialog.Builder(context)
				.setOnClickListener(listener).setNegativeButton("取消").setPositiveButton("确定");
		builder.create(R.layout.dialog_normal_layout);

		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.dialog_data_number_picker_layout, null);
		mNumberPicker1 = (NumberPicker) view.findViewById(R.id.np_data1);
		mNumberPicker2 = (NumberPicker) view.findViewById(R.id.np_data2);
		// Must run after both pickers are looked up, since it walks their child views.
		forbidInput();

		// Both pickers share this one listener; onValueChange tells them apart by view id.
		mNumberPicker1.setOnValueChangedListener(this);
		mNumberPicker2.setOnValueChangedListener(this);
		mPoint = view.findViewById(R.id.point);
		CommonUtils.setDividerColor(mNumberPicker1);
		CommonUtils.setDividerColor(mNumberPicker2);

		builder.setContentView(view);
		// For SINGLE_COLUMN nothing is changed here, so the second picker and point keep the
		// visibility the layout gives them.
		if (column == TWO_COLUMN) {
			mNumberPicker2.setVisibility(View.VISIBLE);
			mPoint.setVisibility(View.VISIBLE);
		}
		mDialog = builder.create();
		// The dialog is already on screen when the constructor returns, so the setters below
		// update a visible dialog.
		mDialog.show();
	}

	// Hides and disables the pickers' text fields so values can only be scrolled
	private void forbidInput() {
		View.OnFocusChangeListener keepHide = new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
			}
		};
		mNumberPicker1.setFocusable(false);
		// Takes the first EditText child; if there is none, mEditText1 stays null and every null
		// check below skips the hiding.
		for (int i = 0; i < mNumberPicker1.getChildCount(); i++) {
			View view = mNumberPicker1.getChildAt(i);
			if (view instanceof EditText) {
				mEditText1 = (EditText) view;
				break;
			}
		}
		// Clicks and long clicks hide the text field again; the long-click handler returns true so
		// the event counts as handled.
		mNumberPicker1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mEditText1 != null) {
					mEditText1.setVisibility(View.INVISIBLE);
				}
			}
		});
		mNumberPicker1.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				if (mEditText1 != null) {
					mEditText1.setVisibility(View.INVISIBLE);
				}
				return true;
			}
		});
		// Blocks all child views from taking focus, so the inner text field cannot be focused for
		// typing.
		mNumberPicker1.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		if (mEditText1 != null) {
			mEditText1.setFocusable(false);
			mEditText1.setOnFocusChangeListener(keepHide);
			// TYPE_NULL gives the field no input type, so no soft keyboard input is requested for
			// it.
			mEditText1.setInputType(InputType.TYPE_NULL);
			mEditText1.setVisibility(View.INVISIBLE);
		}
		// Same steps as for the first picker, applied to the second.
		mNumberPicker2.setFocusable(false);
		for (int i = 0; i < mNumberPicker2.getChildCount(); i++) {
			View view = mNumberPicker2.getChildAt(i);
			if (view instanceof EditText) {
				mEditText2 = (EditText) view;
				break;
			}
		}
		mNumberPicker2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mEditText2 != null) {
					mEditText2.setVisibility(View.INVISIBLE);
				}
			}
		});
		mNumberPicker2.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				if (mEditText2 != null) {
					mEditText2.setVisibility(View.INVISIBLE);
				}
				return true;
			}
		});
		mNumberPicker2.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		if (mEditText2 != null) {
			mEditText2.setFocusable(false);
			mEditText2.setOnFocusChangeListener(keepHide);
			mEditText2.setInputType(InputType.TYPE_NULL);
			mEditText2.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Only dismisses; the stored selections remain, so the getters still return the last values.
	 */
	public void destory() {
		if (mDialog != null) {
			mDialog.dismiss();
		}
	}

	public int getSelectedIndex1() {
		return mSelectedIndex1;
	}

	public int getSelectedIndex2() {
		return mSelectedIndex2;
	}

	public boolean isShowing() {
		return mDialog != null && mDialog.isShowing();
	}

	/**
	 * Events from pickers with any other id are ignored.
	 */
	@Override
	public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
		if (picker.getId() == R.id.np_data1) {
			mSelectedIndex1 = newVal;
		} else if (picker.getId() == R.id.np_data2) {
			mSelectedIndex2 = newVal;
		}
	}

	/**
	 * indexOf gives -1 when default1 is absent or null, and Math.max turns that into 0. Example:
	 * ["a","b","c"] with "b" selects 1, with "x" selects 0; the range is then 0..2.
	 */
	public void setDisplayValues(ArrayList<String> data1, String default1) {
		String[] values = data1.toArray(new String[data1.size()]);
		// The selection is assigned directly, so the getters match the shown item even if the user
		// never scrolls.
		mSelectedIndex1 = Math.max(data1.indexOf(default1), 0);
		mNumberPicker1.setDisplayedValues(values);
		mNumberPicker1.setMinValue(0);
		mNumberPicker1.setMaxValue(values.length - 1);
		mNumberPicker1.setValue(mSelectedIndex1);
	}

	/**
	 * Also makes the second picker and point visible, whatever column mode the constructor
	 * received.
	 */
	public void setDisplayValues(ArrayList<String> data1, String default1, ArrayList<String> data2,
			String default2) {
		String[] values = data1.toArray(new String[data1.size()]);
		mSelectedIndex1 = Math.max(data1.indexOf(default1), 0);
		mNumberPicker1.setDisplayedValues(values);
		mNumberPicker1.setMinValue(0);
		mNumberPicker1.setMaxValue(values.length - 1);
		mNumberPicker1.setValue(mSelectedIndex1);

		String[] values2 = data2.toArray(new String[data2.size()]);
		mSelectedIndex2 = Math.max(data2.indexOf(default2), 0);
		mNumberPicker2.setDisplayedValues(values2);
		mNumberPicker2.setMinValue(0);
		mNumberPicker2.setMaxValue(values2.length - 1);
		mNumberPicker2.setValue(mSelectedIndex2);
		mPoint.setVisibility(View.VISIBLE);
		mNumberPicker2.setVisibility(View.VISIBLE);
	}

	/**
	 * Range mode: the picker shows plain integers and the stored selection is the number itself.
	 * Example: min 30, max 200, default 60 makes getSelectedIndex1 return 60 until the user
	 * scrolls.
	 */
	public void setMinAndMax(int min1, int max1, int defaultValue) {
		mNumberPicker1.setMinValue(min1);
		mNumberPicker1.setMaxValue(max1);
		mSelectedIndex1 = defaultValue;
		mNumberPicker1.setValue(mSelectedIndex1);
	}

	/**
	 * Unlike the two-list setDisplayValues, this does not change visibility, so picker 2 is seen
	 * only if the constructor got TWO_COLUMN.
	 */
	public void setMinAndMax(int min1, int max1, int defaultValue1, int min2, int max2,
			int defaultValue2) {
		mNumberPicker1.setMinValue(min1);
		mNumberPicker1.setMaxValue(max1);
		mSelectedIndex1 = defaultValue1;
		mNumberPicker1.setValue(mSelectedIndex1);

		mNumberPicker2.setMinValue(min2);
		mNumberPicker2.setMaxValue(max2);
		mSelectedIndex2 = defaultValue2;
		mNumberPicker2.setValue(mSelectedIndex2);
	}
}
