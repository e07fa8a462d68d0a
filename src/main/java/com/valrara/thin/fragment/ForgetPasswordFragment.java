/*
 * Phone-and-code form used in two modes chosen by setResetMode: resetting a password, or a first
 * registration step that requires the policy checkbox. Focus listeners check each field as it
 * loses focus, and validateForm runs the full check again and fills the shared params map on
 * submit. In reset mode, a valid form posts params to find_password. In registration mode it goes
 * through checkCode to the server-side code check. sendCode requests an SMS code, and the sending
 * flag keeps a second request from starting while it is set.
 */
package com.valrara.thin.fragment;

import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrara.thin.R;
import com.valrara.thin.callback.ResponseCallback;
import com.valrara.thin.config.PrefsHelper;
import com.valrara.thin.net.RequestHelper;
import com.valrara.thin.util.CommonUtils;
import com.valrara.thin.util.ToastUtil;
import com.valrara.thin.widget.ViewableTextView;

import java.util.HashMap;
import java.util.Map;

public class ForgetPasswordFragment extends BaseTitleFragment {
    private EditText phoneInput;
    private EditText codeInput;
    private ViewableTextView passwordInput;
    /**
     * Refilled by validateForm on each submit and used as the body of the find_password request.
     */
    Map<String, String> params;

    Button getCodeButton;
    private Button loginButton;
    /**
     * Set when a code request starts; sendCode does nothing while it is true.
     */
    boolean sending = false;
    private boolean submitted = false;
    private boolean submitting = false;
    private boolean resetMode;

    Handler handler = new Handler();
    /**
     * Starting value for the countdown driven by handler and timerTask.
     */
    int countdown = 60;
    private int hintColor;
    private int textColor;

    private LinearLayout policyLayout;
    private CheckBox policyCheck;
    private TextView policyText;

    TextView phoneTag;
    private TextView codeTag;
    private TextView pwdTag;

    /**
     * Set through setListener and read by the callbacks that receive this fragment.
     */
    ResponseCallback listener;
    Runnable timerTask = new CountdownRunnable(this);

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_forget_password_layout;
    }

    @Override
    protected void initViews(LayoutInflater inflater, View content) {
        policyLayout = (LinearLayout) content.findViewById(R.id.llPolicy);
        policyCheck = (CheckBox) content.findViewById(R.id.cbPolicy);
        policyText = (TextView) content.findViewById(R.id.tvPolicy);
        // resetMode is read here, so setResetMode must be called before the views are built or the
        // policy row and button label follow the default false.
        policyLayout.setVisibility(resetMode ? View.GONE : View.VISIBLE);

        loginButton = (Button) content.findViewById(R.id.login_btn);
        loginButton.setText(resetMode ? R.string.dialog_ok : R.string.next);
        getCodeButton = (Button) content.findViewById(R.id.btn_getcode);
        phoneInput = (EditText) content.findViewById(R.id.et_phone);
        phoneTag = (TextView) content.findViewById(R.id.phone_tag);

        codeTag = (TextView) content.findViewById(R.id.code_tag);
        pwdTag = (TextView) content.findViewById(R.id.pwd_tag);

        hintColor = activity.getResources().getColor(R.color.white60);
        textColor = activity.getResources().getColor(R.color.white);

        phoneInput.setOnFocusChangeListener((view, hasFocus) -> {
            if (!hasFocus) {
                String phone = phoneInput.getText().toString().trim();
                if (CommonUtils.isPhoneNumber(phone)) {
                    phoneInput.setError(null);
                    phoneTag.setText("");
                    phoneTag.setVisibility(View.GONE);
                    // The registration check runs only after the number passes the phone format
                    // check; checkPhoneRegistered then skips it in reset mode.
                    checkPhoneRegistered(phone);
                } else if (phone.length() > 0) {
                    phoneTag.setText("*电话号码格式不正确");
                    phoneTag.setVisibility(View.VISIBLE);
                }
            }

        });
        codeInput = (EditText) content.findViewById(R.id.et_code);
        codeInput.setOnFocusChangeListener((view, hasFocus) -> {
            if (!hasFocus) {
                String code = codeInput.getText().toString().trim();
                // A code of 1 to 3 characters shows the hint; an empty or longer code hides it.
                if (code.length() > 0 && code.length() < 4) {
                    codeTag.setVisibility(View.VISIBLE);
                    codeTag.setText("*验证码为四位数字");
                } else {
                    codeTag.setVisibility(View.GONE);
                }
            }
        });

        passwordInput = (ViewableTextView) content.findViewById(R.id.et_password);
        passwordInput.setMaxlength(18);
        passwordInput.setHintColor(getResources().getColor(R.color.login_page_color_grey_hint));
        passwordInput.setTextColor(getResources().getColor(R.color.login_page_color_grey));

        passwordInput.setNeedFocusChangeListener((view, hasFocus) -> {
            if (!hasFocus) {
                String password = passwordInput.getText().trim();
                // Warns for 1 to 5 characters; an empty field is left without a warning.
                if (password.length() > 0 && password.length() < 6) {
                    pwdTag.setVisibility(View.VISIBLE);
                    pwdTag.setText("*密码太短了！");
                } else {
                    pwdTag.setVisibility(View.GONE);
                }
            }
        });

        params = new HashMap<String, String>();

        loginButton.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
        policyText.setOnClickListener(this);
    }


    @Override
    protected void onOtherClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btn_getcode:
                String phone = phoneInput.getText().toString().trim();
                if (CommonUtils.isPhoneNumber(phone)) {
                    sendCode(phone);
                } else {
                    ToastUtil.showToast(activity, getString(R.string.check_your_phone));
                }
                break;
            case R.id.login_btn:
                if (resetMode) {
                    if (validateForm()) {
                        RequestHelper.requestJson(activity, "https://api.example/thin/api/v1/user/find_password.json", params, new CloseOnSuccessCallback(this), true);
                    }
                } else {
                    // In registration mode a second tap while submitting is true only shows a
                    // toast and does not send again.
                    if (submitting) {
                        ToastUtil.showToast(activity, "正在注册，别着急！");
                        break;
                    }
                    if (validateForm()) {
                        if (policyCheck.isChecked()) {
                            submitting = true;
                            checkCode();
                        } else {
                            ToastUtil.showToast(activity, "请阅读同意并勾选《用户协议和隐私政策》");
                        }
                    }
                }
                break;
            case R.id.tvPolicy:
                CommonUtils.openUrl(activity, "http://api.example/thin/agreement.html");
                break;
        }
    }

    /**
     * Clears params first, then checks phone format, code length of at least 4 and password length
     * of at least 6 in that order, showing a toast for the first check that fails. For example,
     * password "12345" fails with five characters. On success the password is sent as an MD5 hash
     * under new_password in reset mode and password otherwise, and the entered password is also
     * saved to preferences.
     */
    private boolean validateForm() {
        params.clear();
        String phone = phoneInput.getText().toString().trim();
        String code = codeInput.getText().toString().trim();
        String password = passwordInput.getText().trim();
        if (CommonUtils.isPhoneNumber(phone)) {
            if (!TextUtils.isEmpty(code) && code.length() > 3) {
                if (!TextUtils.isEmpty(password) && password.length() > 5) {
                    params.put("phone", phone);
                    params.put("code", code);
                    params.put("type", "1");
                    String encript = CommonUtils.md5(password);
                    params.put(resetMode ? "new_password" : "password", encript);
                    PrefsHelper.putString(activity, "prefs_password", password);
                    return true;
                } else {
                    ToastUtil.showToast(activity, getString(R.string.entry_pwd));
                }
            } else {
                ToastUtil.showToast(activity, getString(R.string.psl_entry_4code));
            }
        } else {
            ToastUtil.showToast(activity, getString(R.string.check_your_phone));
        }
        return false;
    }

    private void checkCode() {
        submitting = false;
        String phone = phoneInput.getText().toString().trim();
        String code = codeInput.getText().toString().trim();

        Map<String, String> params = new HashMap<String, String>();
        params.put("phone", phone);
        // The type is "2" in reset mode and "1" otherwise, the same choice sendCode makes, so the
        // check matches the kind of code that was sent.
        params.put("type", resetMode ? "2" : "1");
        params.put("code", code);

        RequestHelper.requestJson(activity, "http://api.example/thin/api/v1/verification_code/check.json", params, new ListRefreshCallback(this), true);
    }

    private void checkPhoneRegistered(String phone) {
        // Only registration needs to know whether the number is already registered, so reset mode
        // sends nothing.
        if (!resetMode) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("phone", phone);
            RequestHelper.requestJson(activity, "http://api.example/thin/api/v1/user/is_registered.json", params, new RegisterCheckCallback(this), false);
        }
    }

    private void sendCode(String phone) {
        if (!sending) {
            sending = true;
            Map<String, String> params = new HashMap<String, String>();
            params.put("phone", phone);
            params.put("type", resetMode ? "2" : "1");
            params.put("userType", "1");
            RequestHelper.requestJson(activity, "http://api.example/thin/api/v1/verification_code/send.json", params, new VerificationCodeCallback(this), true);
        }
    }

    public void setResetMode(boolean resetMode) {
        this.resetMode = resetMode;
    }

    public void setListener(ResponseCallback listener) {
        this.listener = listener;
    }

}
