/*
 * Same reveal-password widget as the plain viewable text view, inflated from its own layout. The
 * text watcher shows the checkbox only while there is text. Checking the box toggles the field
 * between visible and masked password input. Callers can read and set the error, hint, text,
 * colours and length limit, and can attach their own focus listener. All setup happens in the
 * two-argument constructor.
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

public class ViewableTextViewQuickRegister extends RelativeLayout{

	private EditText mEtPwd;
	private CheckBox mCbView;
	/**
	 * Tracks whether the checkbox is shown, so setVisibility runs only when the text goes from
	 * empty to non-empty or back.
	 */
	private boolean IsPwdShow = false;
	private boolean AfterChange = false;
	private int white;
	private int white60;

	public ViewableTextViewQuickRegister(Context context) {
		this(context, null);
	}

	/**
	 * The error text is trimmed, or an empty string is returned when no error is set, so callers
	 * never see null.
	 */
	public String getError(){
		CharSequence error = mEtPwd.getError();
		return error == null ? "" : error.toString().trim();
	}
	
	/**
	 * The value is trimmed, so spaces at either end are never returned.
	 */
	public String getText(){
		return mEtPwd.getText().toString().trim();
	}
	
	public void setError(String text){
		mEtPwd.setError(text);
	}
	
	public void setHintColor(int color){
		mEtPwd.setHintTextColor(color);
	}
	
	public void setHintText(String text){
		mEtPwd.setHint(text);
	}
	
	public void setImageResource(int drawableid){
		mCbView.setButtonDrawable(drawableid);
	}
	
	/**
	 * Replaces any input filters already on the field with one length limit.
	 */
	public void setMaxlength(int max){
		mEtPwd.setFilters(new InputFilter[] { new InputFilter.LengthFilter(max) });
	}
	
	/**
	 * A null listener is ignored, so any existing listener stays attached.
	 */
	public void setNeedFocusChangeListener(OnFocusChangeListener onFocusChangeListener){
		if(onFocusChangeListener != null)
			mEtPwd.setOnFocusChangeListener(onFocusChangeListener);
	}
	
	public void setText(String text){
		mEtPwd.setText(text);
	}
	
	public void setTextColor(int color){
		mEtPwd.setTextColor(color);
	}

	public ViewableTextViewQuickRegister(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.viewable_textview_quick, this, true);
		mEtPwd = (EditText) findViewById(R.id.et_input);
		mCbView = (CheckBox) findViewById(R.id.cb_view);
		white60 = getResources().getColor(R.color.login_page_color_grey);
		white = getResources().getColor(R.color.login_page_color_grey);

		mEtPwd.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Runs after each edit. The flag below makes the visibility call happen only on
				// the change between empty and non-empty text.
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
				// Puts the caret at the end of the text once the input type has changed.
				Selection.setSelection(ea, ea.length());
			}
		});
	}
}
