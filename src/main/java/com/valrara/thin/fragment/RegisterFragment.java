/*
 * Collects a profile (nickname, sex, birthday, height and target weight) and, when finish is
 * pressed and validateForm passes, hands it as a string map to the ResponseCallback given to
 * setListener. setMode must be called before initViews, because isRegister and isEditMode decide
 * which rows are hidden, which listeners are attached and which checks apply. The picker dialogs
 * write back through BirthdayPickListener, DataPickListener and TargetWeightListener into
 * package-private fields. In register mode the nickname is checked with the server when the field
 * loses focus or another row is tapped, and NicknameCheckListener handles the reply.
 */
package com.valrara.thin.fragment;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.valrara.thin.R;
import com.valrara.thin.callback.ResponseCallback;
import com.valrara.thin.net.RequestHelper;
import com.valrara.thin.util.ToastUtil;
import com.valrara.thin.widget.ChooseDataDialog;
import com.valrara.thin.widget.MyDatePickerDialog;

import java.util.HashMap;
import java.util.Map;

public class RegisterFragment extends BaseTitleFragment {

	private ResponseCallback listener;

	/**
	 * Reused for every attempt and cleared at the start of validateForm. After a failed check it
	 * holds only the fields accepted before that check.
	 */
	private Map<String, String> formData;

	private View maleView, femaleView;
	private View maleCheck, femaleCheck;

	private EditText nicknameInput;
	private Button confirmButton;
	TextView birthdayText, heightText, targetWeightText;
	TextView nicknameTag;

	private boolean isRegister = false, isEditMode;

	/**
	 * Set by BirthdayPickListener. A value of 0 means no date has been picked, and validateForm
	 * rejects it.
	 */
	long birthdayMillis;

	MyDatePickerDialog datePicker;

	/**
	 * Reset to false when the nickname field gains focus. While it is false, tapping the birthday,
	 * height or target row checks the nickname again. It is package-private so listeners in the
	 * package can update it.
	 */
	boolean nicknameChecked = false;

	/**
	 * Checks run in order and stop at the first failure with a hint. Edit mode skips the
	 * empty-nickname, taken-name and empty-target checks. Sex is stored as "1" for male and "2"
	 * otherwise.
	 */
	private boolean validateForm() {
		formData.clear();
		String nickname = nicknameInput.getText().toString();
		if (!isEditMode && TextUtils.isEmpty(nickname)) {
			ToastUtil.showHint(activity, R.string.entry_nickname);
			return false;
		}

		// A visible nicknameTag means the name has been reported as taken.
		if (nicknameTag.getVisibility() == View.VISIBLE && !isEditMode) {
			ToastUtil.showHint(activity, "用户名已被注册!");
			return false;
		}

		formData.put("nickname", nickname);
		// Both non-empty birthday text and a non-zero birthdayMillis are required.
		if (!TextUtils.isEmpty(birthdayText.getText().toString()) && birthdayMillis != 0) {
			formData.put("birthday", String.valueOf(birthdayMillis));
		} else {
			ToastUtil.showHint(activity, R.string.entry_age);
			return false;
		}
		String height = heightText.getText().toString();
		if (!TextUtils.isEmpty(height)) {
			formData.put("height", height);
		} else {
			ToastUtil.showHint(activity, R.string.entry_height);
			return false;
		}

		if (!maleView.isActivated() && !femaleView.isActivated()) {
			ToastUtil.showHint(activity, "请选择性别");
			return false;
		}

		formData.put("sex", maleView.isActivated() ? "1" : "2");
		String targetWeight = targetWeightText.getText().toString();
		if (TextUtils.isEmpty(targetWeight) && !isEditMode) {
			ToastUtil.showHint(activity, R.string.entry_target);
			return false;
		}
		// In edit mode an empty target weight is still put into the map as an empty string.
		formData.put("target_weight", targetWeight);

		// The form is rejected whenever nicknameInput is not VISIBLE, even after every other field
		// has passed.
		if (nicknameInput != null && nicknameInput.getVisibility() != View.VISIBLE) {
			ToastUtil.showHint(activity, R.string.entry_nickname);
			return false;
		}
		return true;
	}

	/**
	 * Does nothing unless the fragment is in register mode and not edit mode. The server's reply
	 * goes to a NicknameCheckListener that holds this fragment.
	 */
	void checkNickname(String nickname) {
		if (isRegister && !isEditMode) {
			Map<String, String> params = new HashMap<>();
			params.put("nickname", nickname);

			NicknameCheckListener nicknameListener = new NicknameCheckListener(this);

			RequestHelper.requestJson(activity, "http://service.example/thin/api/v1/user/is_nickname_registered.json", params, nicknameListener, false);
		}

	}

	@Override
	protected void onOtherClick(View v) {
		switch (v.getId()) {
			case R.id.person_year: {

				// Tapping a picker row re-checks a nickname that has not been confirmed yet, so a
				// name typed without leaving the field is still checked.
				if (isRegister && !nicknameChecked && !isEditMode) {
					String nickname = nicknameInput.getText().toString().trim();
					if (!TextUtils.isEmpty(nickname)) {
						checkNickname(nickname);
					}
				}
				// The picker starts at 1985, month index 0, day 1, and BirthdayPickListener writes
				// the chosen date back.
				datePicker = new MyDatePickerDialog(activity, new BirthdayPickListener(this), 1985, 0, 1);

				break;
			}
			// The two sex headers exclude each other: each click activates one and deactivates the
			// other, and validateForm reads isActivated.
			case R.id.header_male:
				femaleView.setActivated(false);
				maleView.setActivated(true);
				maleCheck.setVisibility(View.VISIBLE);
				femaleCheck.setVisibility(View.INVISIBLE);
				maleView.setBackgroundResource(R.drawable.icon_register_header_male_selected);
				femaleView.setBackgroundResource(R.drawable.icon_register_header_femalse_unselected);
				break;
			case R.id.header_female:
				femaleView.setActivated(true);
				maleView.setActivated(false);
				maleCheck.setVisibility(View.INVISIBLE);
				femaleCheck.setVisibility(View.VISIBLE);
				maleView.setBackgroundResource(R.drawable.icon_register_header_male_unselected);
				femaleView.setBackgroundResource(R.drawable.icon_register_header_female_selected);
				break;
			case R.id.person_height:
			{
				if (isRegister && !nicknameChecked && !isEditMode) {
					String nickname = nicknameInput.getText().toString().trim();
					if (!TextUtils.isEmpty(nickname)) {
						checkNickname(nickname);
					}
				}
				ChooseDataDialog dialog = new ChooseDataDialog(activity, new DataPickListener(this));
				// The height list's default argument depends on sex: 170 when male is selected,
				// otherwise 160.
				dialog.putListData(1, 200, "cm", maleView.isActivated() ? 170 : 160);
				dialog.show();
				break;
			}

			case R.id.person_target: {
				if (isRegister && !nicknameChecked && !isEditMode) {
					String nickname = nicknameInput.getText().toString().trim();
					if (!TextUtils.isEmpty(nickname)) {
						checkNickname(nickname);
					}
				}
				ChooseDataDialog dialog = new ChooseDataDialog(activity, new TargetWeightListener(this));
				// Two columns give the whole part and one decimal digit, which
				// TargetWeightListener joins with "." (e.g. "65" and "3" become "65.3").
				dialog.putListData(20, 200, ".", maleView.isActivated() ? 65 : 50);
				dialog.putListData(0, 9, "kg", 0);
				dialog.show();
				break;
			}
			case R.id.finish_btn:
			{
				if (validateForm()) {

					if (listener != null) {
						// The listener receives code 1 and the filled formData. Nothing is sent if
						// no listener was set.
						listener.onResult(1, formData);
					}
				}
				break;
			}
		}
	}

	public void setListener(ResponseCallback listener) {
		this.listener = listener;
	}

	/**
	 * Must be called before initViews, because both flags are read only there and at click time.
	 */
	public void setMode(boolean isRegister, boolean isEditMode) {
		this.isRegister = isRegister;
		this.isEditMode = isEditMode;
	}

	@Override
	protected void initViews(LayoutInflater inflater, View rootView) {
		formData = new HashMap<>();

		confirmButton = ((Button) rootView.findViewById(R.id.finish_btn));
		confirmButton.setText(isRegister ? R.string.register : R.string.finish);
		// Edit mode hides the nickname and target rows and forces the finish label even when
		// isRegister is true.
		if (isEditMode) {
			rootView.findViewById(R.id.person_nickname).setVisibility(View.GONE);
			rootView.findViewById(R.id.person_nickname_line).setVisibility(View.GONE);
			rootView.findViewById(R.id.person_target).setVisibility(View.GONE);
			rootView.findViewById(R.id.target_line).setVisibility(View.GONE);
			confirmButton.setText(R.string.finish);
		}
		
        nicknameInput = (EditText) rootView.findViewById(R.id.et_nickname);
        nicknameTag = (TextView) rootView.findViewById(R.id.tv_nick_name_tag);
        if (isRegister && !isEditMode) {
            // Gaining focus hides the taken tag, clears the error and resets nicknameChecked.
            // Losing focus checks the trimmed nickname if it is not empty.
            nicknameInput.setOnFocusChangeListener((v, hasFocus) -> {
                if (hasFocus) {
                    nicknameTag.setVisibility(View.INVISIBLE);
					nicknameInput.setError(null);
                    nicknameChecked = false;
                } else {
                    String nickname = nicknameInput.getText().toString().trim();
                    if (!TextUtils.isEmpty(nickname)) {
                        checkNickname(nickname);
                    }
                }
            });
            nicknameInput.addTextChangedListener(new ContactSearchWatcher(this));

        }
		maleView = rootView.findViewById(R.id.header_male);
		maleView.setOnClickListener(this);
		femaleView = rootView.findViewById(R.id.header_female);
		maleCheck = rootView.findViewById(R.id.iv_male_check);
		femaleCheck = rootView.findViewById(R.id.iv_female_check);
		femaleView.setOnClickListener(this);
		// Neither sex starts selected. maleView keeps the View default of not activated, and both
		// check marks start hidden.
		femaleView.setActivated(false);
		maleCheck.setVisibility(View.INVISIBLE);
		femaleCheck.setVisibility(View.INVISIBLE);
        if (!isEditMode) {
			nicknameInput.setOnEditorActionListener(new NicknameEditorListener(this));
		}
		birthdayText = ((TextView) rootView.findViewById(R.id.et_year));
		heightText = ((TextView) rootView.findViewById(R.id.et_height));
		targetWeightText = ((TextView) rootView.findViewById(R.id.et_target));
		rootView.findViewById(R.id.person_year).setOnClickListener(this);
		rootView.findViewById(R.id.person_height).setOnClickListener(this);
		rootView.findViewById(R.id.person_target).setOnClickListener(this);
		confirmButton.setOnClickListener(this);

	}

	@Override
	protected int getLayoutResId() {
		return R.layout.fragment_register1_fragment_layout;
	}

}
