/*
 * A password field with a reveal checkbox whose hint colour is managed inside the widget. The hint
 * starts at one colour resource. A focus listener swaps it between two colour resources as the
 * field gains and loses focus. The checkbox appears only while the field holds text, and checking
 * it switches between visible and masked password input.
 */
package com.valrara.thin.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.valrara.thin.R;

public class ViewableTextViewGreen extends RelativeLayout{

	private EditText mEtPwd;
	private CheckBox mCbView;
	/**
	 * Tracks whether the checkbox is shown, so its visibility is changed only when the text
	 * crosses between empty and non-empty.
	 */
	private boolean IsPwdShow = false;
	private boolean AfterChange = false;

	public ViewableTextViewGreen(Context context) {
		this(context, null);
	}

	/**
	 * The value is trimmed, so surrounding spaces are never returned.
	 */
	public String getText(){
		return mEtPwd.getText().toString().trim();
	}
	
	/**
	 * Takes a colour resource id, not a colour value, and resolves it here. The next focus change
	 * overwrites it with one of the two fixed hint colours.
	 */
	public void setHintColor(int color){
		mEtPwd.setHintTextColor(getResources().getColor(color));
	}
	
	public void setHintText(String text){
		mEtPwd.setHint(text);
	}
	
	public void setImageResource(int drawableid){
		mCbView.setButtonDrawable(drawableid);
	}
	
	/**
	 * Replaces every existing input filter with a single length limit.
	 */
	public void setMaxlength(int max){
		mEtPwd.setFilters(new InputFilter[] { new InputFilter.LengthFilter(max) });
	}
	
	public void setText(String text){
		mEtPwd.setText(text);
	}
	
	public void setTextColor(int color){
		mEtPwd.setTextColor(color);
	}

	public ViewableTextViewGreen(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.viewable_textview_green, this, true);
		mEtPwd = (EditText) findViewById(R.id.et_input);
		// Sets the unfocused hint colour up front, because the focus listener below runs only once
		// focus actually changes.
		mEtPwd.setHintTextColor(getResources().getColor(R.color.hint_color));
		mCbView = (CheckBox) findViewById(R.id.cb_view);

		mEtPwd.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (TextUtils.isEmpty(s)) {
					if (IsPwdShow) {
						mCbView.setVisibility(View.GONE);
						IsPwdShow = false;
					}
				} else {
					if (!IsPwdShow) {
						mCbView.setVisibility(View.VISIBLE);
						IsPwdShow = true;
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}

		});
		// The hint colour follows focus. Calling setOnFocusChangeListener on the field later would
		// replace this listener and stop the colour swap.
		mEtPwd.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					mEtPwd.setHintTextColor(getResources().getColor(R.color.person_hint_color));
				}else{
					mEtPwd.setHintTextColor(getResources().getColor(R.color.hint_color));
				}
			}
		});
		mCbView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					mEtPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				} else {
					mEtPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
				Editable ea = mEtPwd.getText();
				// Moves the caret to the end of the text after the input type switch.
				Selection.setSelection(ea, ea.length());
			}
		});
	}
}
