/*
 * A single- or multiple-choice answer row that stores the chosen answers as one string joined by
 * ANSWER_SEPARATOR, where each answer is an id and a content joined by ID_CONTENT_SEPARATOR. A
 * click opens a MyListChooseDialog seeded with the options and with the answers parsed from the
 * current value. Confirming joins the selection again, saves it through setUserData and shows a
 * readable summary built by parseValueToSummary.
 */
package com.valrara.thin.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.valrara.thin.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class MyListPreference extends MyLogPreference implements PreferenceManager.OnActivityDestroyListener {
	private static final String TAG = "TH.MyListPreference";
	public final static String ANSWER_SEPARATOR = "TH_AS";
	public final static String ID_CONTENT_SEPARATOR = "TH_IS";
	private boolean mShowOther;
	/**
	 * Options as id-separator-content strings, for example "aTH_ISapple".
	 */
	private List<String> mData;
	private List<String> mSelectedData;
	private boolean mSingleChoose;
	private MyListChooseDialog mDialog;


	public void setEntries(List<String> data, List<String> selectedData) {
		mData = data;
		mSelectedData = selectedData;
	}

	public void setShowOther(boolean showOther) {
		mShowOther = showOther;
	}
	
	public void setSingleChoose(boolean singleChoose) {
		mSingleChoose = singleChoose;
	}

	private void openChooseDataDialog() {
		try {
			if(mSelectedData == null) {
				mSelectedData = new ArrayList<String>();
			}
			// The selection is rebuilt from the stored value on every open, so a list passed to
			// setEntries is cleared and refilled here.
			mSelectedData.clear();
			String value = getValue();
			if(!TextUtils.isEmpty(value)) {//初始化已选值
				String[] results = value.split(ANSWER_SEPARATOR);
				if(results != null && results.length > 0) {
					for (String result : results) {
						mSelectedData.add(result);
					}
				}
			}
			mDialog = new MyListChooseDialog(getContext(), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,
						int which) {
					dialog.dismiss();
					switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						List<String> selectedData = mDialog.getSelectedValues();
						StringBuilder valueSb = null;
						// Joins the selection in dialog order: ["aTH_ISapple", "bTH_IStiger"]
						// becomes "aTH_ISappleTH_ASbTH_IStiger".
						if(selectedData != null && selectedData.size() > 0) {
							for (String string : selectedData) {
								if(valueSb == null) {
									valueSb = new StringBuilder();
								} else {
									valueSb.append(ANSWER_SEPARATOR);
								}
								valueSb.append(string);
							}
							if(valueSb != null) {
								// Nothing is saved or reported to the listener when the joined
								// value equals the current one.
								if(!TextUtils.equals(mValue, valueSb.toString())) {
									setUserData(valueSb.toString());
									setSummary(parseValueToSummary(valueSb.toString()));
								}
							}
						} else if(!TextUtils.isEmpty(mValue)) {
							// An empty selection clears a value that was stored before.
							setUserData("");
							setSummary(null);
						}
						break;
					}
				}
			}, mData, mSelectedData, mSingleChoose, mShowOther);
		} catch (Throwable e) {
			Logger.logException(TAG, e);
		}
	}
	
	/**
	 * Keeps only the content parts, one per line. "aTH_ISappleTH_ASbTH_IStiger" first becomes
	 * "aTH_ISapple\ntiger", then "apple\ntiger". Null or empty input is returned unchanged.
	 */
	public static String parseValueToSummary(String value) {
		String summary = value;
		if(!TextUtils.isEmpty(value)) {
			summary = summary.replaceAll(ANSWER_SEPARATOR+".*?"+ID_CONTENT_SEPARATOR, "\n");
			summary = summary.replaceAll(".*?"+ID_CONTENT_SEPARATOR, "");
		}
		return summary;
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
			openChooseDataDialog();
		}
	}

	public MyListPreference(Context context, AttributeSet attrs, boolean isRequired) {
		super(context, attrs, isRequired);
	}

	public MyListPreference(Context context, String key, String id, boolean isRequired) {
		this(context, key, id, null, null, isRequired);
	}

	/**
	 * 	key and id specify data owner. primary
	 *	(eg. id: 1 saves value "apple" and id; 2 saves value "tiger", 1 and 2 both have key "animal"
	 * @param extra initial value; when not empty it is used instead of the stored one
	 * @param defaultValue tip text shown while no value is chosen
	 */
	public MyListPreference(Context context, String key, String id, String extra, String defaultValue, boolean isRequired) {
		this(context, null, isRequired);
		setUserId(id);
		setKey(key);
		if(!TextUtils.isEmpty(extra)) {
			// With an initial value the row neither reads nor writes the stored preferences, so
			// getValue and setUserData work on mValue only.
			mUseNetData = true;
			mValue = extra;
		}
		mTipText = defaultValue;
		setSummary();
	}
	
	public void setSummary() {
		setSummary(parseValueToSummary(getValue()));
	}

	/**
	 * Decodes "flag TH_AS id TH_AS content ...". For example, "1TH_ASaTH_ASapple" turns showOther
	 * on and gives the single option "aTH_ISapple". A trailing id without content is dropped, and
	 * input with fewer than two parts leaves the options unchanged.
	 */
	public void setEntries(String attributeValue) {
		if(!TextUtils.isEmpty(attributeValue)) {
			String[] values = attributeValue.split(MyListPreference.ANSWER_SEPARATOR);
			int length = values.length;
			if(length > 1) {
				setShowOther(TextUtils.equals("1", values[0]));
				mData = new ArrayList<String>();
				for(int i = 1; i < length; i+=2) {
					int j = i + 1;
					if(j < length) {
						mData.add(values[i] + MyListPreference.ID_CONTENT_SEPARATOR + values[j]);
					}
				}
			}
		}
	}
	
}
