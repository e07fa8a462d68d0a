/*
 * Shows a form for changing the password, with an old-password field shown only when
 * setShowOldPassword(true) was called before the views are built. Clicking the finish button runs
 * validateInput. That check fills a shared parameter map with MD5 hashes of the old and new
 * passwords plus the token. The map is then posted to the modify-password endpoint, with
 * PasswordSaveCallback handling the reply. initViews must run before any click, because it creates
 * the map and binds the three fields.
 */
package com.valrara.thin.fragment;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.valrara.thin.R;
import com.valrara.thin.action.UserManager;
import com.valrara.thin.callback.ResponseCallback;
import com.valrara.thin.net.RequestHelper;
import com.valrara.thin.util.CommonUtils;
import com.valrara.thin.util.ToastUtil;
import com.valrara.thin.widget.ViewableTextViewGreen;

import java.util.HashMap;
import java.util.Map;

/**
 * Description 重置、修改密码界面
 */
public class ResetPasswordFragment extends BaseTitleFragment {
	/**
	 * Rebuilt on each validateInput call and cleared first, so a failed check never leaves values
	 * from an earlier attempt.
	 */
	private Map<String, String> passwordParams;
	private ViewableTextViewGreen oldPwdView;
	ViewableTextViewGreen newPwdView;
	private ViewableTextViewGreen confirmPwdView;
	private RelativeLayout finishButton;
	private ResponseCallback listener;
	private boolean showOldPassword = false;

	/**
	 * Returns false, after a toast, on the first rule that fails. Every checked field needs more
	 * than five characters, and new and confirm must match and differ from the old text. For
	 * example, "abcde" (5 characters) fails and "abcdef" (6) passes.
	 */
	private boolean validateInput() {
		passwordParams.clear();
		String oldPassword = oldPwdView.getText();
		String newPassword = newPwdView.getText();
		String confirmPassword = confirmPwdView.getText();
		// The old password is checked only when initViews shows its row.
		if (showOldPassword && (TextUtils.isEmpty(oldPassword)||oldPassword.length()<=5)) {
			ToastUtil.showToast(activity,"旧"+getString(R.string.entry_pwd));
			return false;
		}
		if (TextUtils.isEmpty(newPassword)||newPassword.length()<=5) {
			ToastUtil.showToast(activity,"新"+getString(R.string.entry_pwd));
			return false;
		}
		if (TextUtils.isEmpty(confirmPassword)||confirmPassword.length()<=5) {
			ToastUtil.showToast(activity,"确认"+getString(R.string.entry_pwd));
			return false;
		}
		if (!TextUtils.equals(newPassword,confirmPassword)) {
			ToastUtil.showToast(activity,getString(R.string.confirm_error));
			return false;
		}else {
			// Reached only when new equals confirm, so this compares the new password with the old
			// text.
			if(TextUtils.equals(confirmPassword,oldPassword)){
				ToastUtil.showToast(activity,getString(R.string.same_pwd));
				return false;
			}
		}
		// Both values are hashed before sending, and the old one is hashed even when its row is
		// hidden.
		oldPassword = CommonUtils.md5(oldPassword);
		newPassword = CommonUtils.md5(newPassword);
		passwordParams.put("old_password", oldPassword);
		passwordParams.put("new_password", newPassword);
		passwordParams.put("token", UserManager.getToken());
		return true;
	}

	@Override
	protected void onOtherClick(View view) {
		switch (view.getId()) {
			case R.id.personal_finished:
				if (validateInput()) {
					RequestHelper.requestJson(activity, "https://api.weightapp.example/thin/api/v1/user/modify_password.json", passwordParams, new PasswordSaveCallback(this), true);
				}
				break;
		}
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.fragment_reset_password_layout;
	}

	/**
	 * Must be called before initViews to decide whether the old-password row is shown; it also
	 * decides whether validateInput checks that field.
	 */
	public void setShowOldPassword(boolean showOldPassword) {
		this.showOldPassword = showOldPassword;
	}

	public void setListener(ResponseCallback listener) {
		this.listener = listener;
	}

	@Override
	protected void initViews(LayoutInflater layoutInflater, View view) {
		finishButton = (RelativeLayout) view.findViewById(R.id.personal_finished);
		if(!showOldPassword) {// 如果不要显示原密码框
			view.findViewById(R.id.entry_old_pwd).setVisibility(View.GONE);
		}
		// Created here, so validateInput depends on initViews having run first.
		passwordParams = new HashMap();
		finishButton.setOnClickListener(this);
		oldPwdView = (ViewableTextViewGreen) view.findViewById(R.id.et_old_pwd);
		oldPwdView.setHintColor(R.color.hint_color);
		oldPwdView.setTextColor(R.color.hint_color);
		// Each field is given a maximum length of 18, which together with validateInput allows
		// passwords of 6 to 18 characters.
		oldPwdView.setMaxlength(18);
		oldPwdView.setHintText(getString(R.string.entry_old_pwd));
		newPwdView = (ViewableTextViewGreen) view.findViewById(R.id.et_new_pwd);
		newPwdView.setHintText(getString(R.string.entry_new_pwd));
		newPwdView.setTextColor(R.color.hint_color);
		newPwdView.setHintColor(R.color.hint_color);
		newPwdView.setMaxlength(18);
		confirmPwdView = (ViewableTextViewGreen) view.findViewById(R.id.et_confirm_pwd);
		confirmPwdView.setHintText(getString(R.string.confirm_new_pwd));
		confirmPwdView.setHintColor(R.color.hint_color);
		confirmPwdView.setTextColor(R.color.hint_color);
		confirmPwdView.setMaxlength(18);
	}
}
