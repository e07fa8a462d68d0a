/*
 * A preference row for answers that shows a required marker and replaces an empty summary with a
 * placeholder in its own color. setSummary picks the text and records the color; onBindView
 * applies that color and the marker, so both take effect when the row is next bound.
 */
package com.valrara.thin.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.valrara.thin.R;

public class MyLogPreference extends MyPreference {
	private static final String TAG = "TH.MyLogPreference";
	private boolean mIsRequired = false;
	private int mSummaryColor;
	String mTipText;



	public MyLogPreference(Context context) {
		this(context, null, false);
	}

	public MyLogPreference(Context context, AttributeSet attrs, boolean isRequired) {
		this(context, attrs, 0);
		mIsRequired = isRequired;
	}
	
	
	public MyLogPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Overrides the position read from attributes in the parent constructor, so these rows use
		// the middle background.
		mPosition = 1;
	}


	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		
		TextView summaryView = (TextView) view.findViewById(Resources
				.getSystem().getIdentifier("summary", "id", "android"));
		if(summaryView != null) {
			// A zero color means setSummary has not run yet, so the layout's default color is
			// kept.
			if(mSummaryColor != 0) {
				summaryView.setTextColor(mSummaryColor);
			}
		}
		
		View viewById = view.findViewById(R.id.tv_required);
		if(viewById != null) {
			viewById.setVisibility(mIsRequired ? View.VISIBLE : View.GONE);
		}
	}
	
	

	@Override
	public void setSummary(CharSequence summary) {
		// Placeholder order: a row failing its condition check gets the blocked message, otherwise
		// the tip text, otherwise the generic choose prompt.
		if(TextUtils.isEmpty(summary)) {
			if (!getPassCheckState()) {
				summary = "该问题未满足答题条件，无法填写";
			} else if (TextUtils.isEmpty(mTipText)) {
				summary = "点击选择";
			} else {
				summary = mTipText;
			}
			mSummaryColor = Color.parseColor("#a6a6a6");
		} else {
			mSummaryColor = Color.parseColor("#444444");
		}
		super.setSummary(summary);
	}
	
	
	@Override
	protected int getLayoutRes() {
		return R.layout.preference_log_layout;
	}
}
