/*
 * An answer row for a recorded item. A non-empty record is saved and summarized with a fixed view
 * prompt, and an empty one is saved as empty and falls back to the placeholder.
 */
package com.valrara.thin.widget;

import android.app.Activity;
import android.text.TextUtils;
import android.util.AttributeSet;

public class MyRecordPreference extends MyLogPreference {
	private boolean mIsEditable;
	private String mUserId;

	public MyRecordPreference(Activity context, AttributeSet attrs, boolean isRequired) {
		super(context, attrs, isRequired);
	}

	public void setRecordData(String data) {
		setUserData(TextUtils.isEmpty(data) ? "" : data);
		setSummary(TextUtils.isEmpty(data) ? "" : "点击查看");
	}

	public MyRecordPreference(Activity context, String key, String id, String extra, String defaultValue, boolean isEditable, boolean isRequired) {
		this(context, null, isRequired);
		setUserId(id);
		setKey(key);
		// An initial record makes the row use mValue only, so the setRecordData call below does
		// not write it to preferences.
		if(!TextUtils.isEmpty(extra)) {
			mUseNetData = true;
			mValue = extra;
			setRecordData(extra);
		}
		mTipText = defaultValue;
		mUserId = id;
		mIsEditable = isEditable;
	}

	
}
