/*
 * Shows a bottom-anchored dialog with up to three picker columns. Callers fill the columns through
 * putListData in order, may mark a column so that a selection in it resets the next one, and set
 * the title, all before the dialog is first shown. onCreate then lays out the window and copies
 * the stored data into the pickers. The confirm button reads each picker's current value and
 * passes all three to the listener as an array.
 */
package com.valrara.thin.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.valrara.thin.R;

import java.util.ArrayList;
import java.util.List;

public class ChooseCouseDialog extends Dialog implements View.OnClickListener, PickerView.OnSelectListener {

	protected TextView mSecondLabelView;
	protected TextView mThirdLabelView;
	protected TextView mFirstLabelView;
	protected Context mContext;
	protected ChooseCouseDialog.OnClickListener mOnClickListener;
	
	/**
	 * If entry i is true, a selection in column i resets the following column's list.
	 */
	private boolean[] mDependColumn;
	
	protected List<String> mFirstColumnData;
	protected String mFirstColumnLabel;
	protected String mCurrentFirstData;
	protected PickerView mFirstPickerView;
	
	protected List<String> mSecondColumnData;
	protected String mSecondColumnLabel;
	protected String mCurrentSecondData;
	protected PickerView mSecondPickerView;
	
	protected List<String> mThirdColumnData;
	protected String mThirdColumnLabel;
	protected String mCurrentThirdData;
	protected PickerView mThirdPickerView;
	protected String mTitle;
	
	/**
	 * The listener may be null; both buttons then only dismiss.
	 */
	public ChooseCouseDialog(Context context, ChooseCouseDialog.OnClickListener onClickListener) {
		super(context, R.style.Theme_Dialog_From_Bottom);
		mContext = context;
		setCanceledOnTouchOutside(true);
		setCancelable(true);
		mOnClickListener = onClickListener;
		
		mDependColumn = new boolean[3];
	}

	/**
	 * Full width and anchored to the bottom. The division happens first, so a 1920-pixel screen
	 * gives 1920 / 5 * 2 = 768 pixels.
	 */
	private void initLayoutParams() {
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		DisplayMetrics d = mContext.getResources().getDisplayMetrics(); // 获取屏幕尺寸
		lp.width = d.widthPixels; // 宽度
		lp.height = d.heightPixels / 5 * 2; // 高度设置为屏幕的 2/5
		lp.gravity = Gravity.BOTTOM;
		dialogWindow.setAttributes(lp);
	}

	private void initValues() {
		// btn_left, btn_right and first_picker must exist in the layout; the title, the other
		// pickers and the labels are checked for null.
		findViewById(R.id.btn_left).setOnClickListener(this);
		findViewById(R.id.btn_right).setOnClickListener(this);
		TextView titleView = (TextView) findViewById(R.id.choose_title);
		if (null != titleView && !TextUtils.isEmpty(mTitle)) {
			titleView.setText(mTitle);
		}
		
		mFirstPickerView = (PickerView) findViewById(R.id.first_picker);
		mFirstPickerView.setOnSelectListener(this);
		mFirstLabelView = (TextView) findViewById(R.id.first_label);

		mSecondPickerView = (PickerView) findViewById(R.id.second_picker);
		mSecondLabelView = (TextView) findViewById(R.id.second_label);

		mThirdPickerView = (PickerView) findViewById(R.id.third_picker);
		mThirdLabelView = (TextView) findViewById(R.id.third_label);
		

		setColumnData(0, mFirstPickerView, mFirstLabelView,
				mFirstColumnData, mFirstColumnLabel, mCurrentFirstData);
		setColumnData(1, mSecondPickerView, mSecondLabelView,
				mSecondColumnData, mSecondColumnLabel, mCurrentSecondData);
		setColumnData(2, mThirdPickerView, mThirdLabelView,
				mThirdColumnData, mThirdColumnLabel, mCurrentThirdData);
	}
	
	/**
	 * A column with null or empty data is hidden together with its label. Otherwise it gets its
	 * values, its column index as the tag, this listener and the preselected value.
	 */
	private void setColumnData(int colIndex, PickerView pickerView,
			TextView pickerLabel, List<String> data, String label,
			String current) {

		if (null == pickerView) {
			return;
		}
		
		if (data == null || data.size() == 0) {
			pickerView.setVisibility(View.GONE);
			if (null != pickerLabel) {
				pickerLabel.setVisibility(View.GONE);
			}
			return;
		}
		
		pickerView.setData(data);
		// onSelect reads this tag to know which column fired.
		pickerView.setTag(Integer.valueOf(colIndex));
		pickerView.setOnSelectListener(this);
		pickerView.setSelected(current);

		if (null != pickerLabel) {
			if(!TextUtils.isEmpty(label)) {
				pickerLabel.setText(label);
				pickerLabel.setVisibility(View.VISIBLE);
			} else {
				pickerLabel.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		dismiss();
		if (v.getId() == R.id.btn_right) {
			if (mOnClickListener != null) {
				mCurrentFirstData = mFirstPickerView.getCurValue();
				if (null != mSecondPickerView) {
					mCurrentSecondData = mSecondPickerView.getCurValue();
				}
				if (null != mThirdPickerView) {
					mCurrentThirdData = mThirdPickerView.getCurValue();
				}
				// The array always has three entries in column order; a column whose picker is
				// missing keeps the value passed to putListData, which may be null.
				mOnClickListener.onClick(this, new String[]{mCurrentFirstData, mCurrentSecondData, mCurrentThirdData});
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutResource());
		initLayoutParams();
		initValues();
	}
	
	@Override
	public void onSelect(PickerView view, String value) {
		try {
			// A picker that never got data has no tag, so the unboxing throws and the catch below
			// ends the call without a reset.
			int index = (Integer)view.getTag(); 
			if (index < mDependColumn.length && mDependColumn[index] == true ) {
				if (index == 0) {
					mSecondPickerView.resetList();
				} else if (null != mThirdPickerView) {
					mThirdPickerView.resetList();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each call fills the first empty column; a third or later call overwrites column three.
	 */
	public void putListData(List<String> values, String label, String current) {
		if (mFirstColumnData == null) {
			this.mFirstColumnData = values;
			this.mFirstColumnLabel = label;
			this.mCurrentFirstData = current;
		} else if (mSecondColumnData == null) {
			mSecondColumnData = values;
			mSecondColumnLabel = label;
			mCurrentSecondData = current;
		} else {
			mThirdColumnData = values;
			mThirdColumnLabel = label;
			mCurrentThirdData = current;
		}
	}
	
	public void setChooseTitle(String title) {
		this.mTitle = title;
	}
	
    /**
     * Only indices 0 to 2 exist; a larger index throws.
     */
    public void setDependHead(int columnIndex) {
    	mDependColumn[columnIndex] = true;
    }	
	
	public interface OnClickListener {
		void onClick(DialogInterface dialog, String[] value);
	}

	/**
	 * 设置标题
	 */
	public void setChooseTitle(int value) {
		setChooseTitle(getContext().getString(value));
	}

	/**
	 * 设置选择器的选项内容
	 * @param columnItem_from 选项起始值
	 * @param columnItem_to 选项结束值
	 * @param label 选择器标签
	 * @param current 当前值
	 */
	public void putListData(int columnItem_from, int columnItem_to,String label, int current) {
		// For example, (1, 12, label, 3) gives the strings "1" to "12" with "3" preselected; from
		// greater than to gives an empty list, which hides that column.
		List<String> values = new ArrayList<String>();
		for (int i=columnItem_from;i<=columnItem_to;i++){
			values.add(String.valueOf(i));
		}

		if (mFirstColumnData == null) {
			this.mFirstColumnData = values;
			this.mFirstColumnLabel = label;
			this.mCurrentFirstData = String.valueOf(current);
		} else if (mSecondColumnData == null) {
			mSecondColumnData = values;
			mSecondColumnLabel = label;
			mCurrentSecondData = String.valueOf(current);
		} else {
			mThirdColumnData = values;
			mThirdColumnLabel = label;
			mCurrentThirdData = String.valueOf(current);
		}
	}

	/**
	 * Subclasses can swap in another layout if it keeps the same view ids.
	 */
	protected int getLayoutResource() {
		return R.layout.course_choose_layout;
	}

}
