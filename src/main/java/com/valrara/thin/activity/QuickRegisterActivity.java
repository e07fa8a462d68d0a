/*
 * Runs staff-side quick registration as a chain of requests: send a code, check it, register with
 * profile data from the intent extras, then transfer the archive. onOtherClick handles both
 * buttons and validates the phone number before doing anything. submitRegister and transferArchive
 * are the later steps, called from outside onOtherClick.
 */
package com.valrara.thin.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.valrara.thin.R;
import com.valrara.thin.action.UserManager;
import com.valrara.thin.net.RequestHelper;
import com.valrara.thin.util.CommonUtils;
import com.valrara.thin.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 顾问为新客快速注册: 短信验证手机号, 用随诊表里的资料注册, 再把档案 (logId) 转给新帐号.
 */
public class QuickRegisterActivity extends BaseActivity {

    Button getCodeButton;
    Handler handler = new Handler();
    /**
     * Becomes true on the first valid get-code tap. While it is true, further taps send nothing.
     */
    boolean codeSent = false;
    /**
     * Seconds left in the countdown. It goes back to 60 when the countdown reaches zero.
     */
    private int countdown = 60;
    private EditText phoneInput;
    private EditText codeInput;

    /**
     * Each run decrements once and reschedules itself one second later while above zero. Starting
     * from 60, the button shows 59秒 down to 1秒; the next run restores 获取验证码 and re-enables the
     * button.
     */
    Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            countdown--;
            if (countdown > 0) {
                getCodeButton.setText(countdown + "秒");
                handler.postDelayed(this, 1000L);
            } else {
                countdown = 60;
                getCodeButton.setText("获取验证码");
                getCodeButton.setEnabled(true);
            }
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_quick_register_layout;
    }

    @Override
    public String getTitleText() {
        return "快速注册";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLeftImage(R.drawable.icon_back);
        phoneInput = (EditText) findViewById(R.id.et_phone);
        // The phone field is prefilled from the phone extra; a missing extra leaves it empty.
        phoneInput.setText(getIntent().getStringExtra("phone"));
        codeInput = (EditText) findViewById(R.id.et_code);
        getCodeButton = (Button) findViewById(R.id.btn_getcode);
        getCodeButton.setOnClickListener(this);
        findViewById(R.id.btn_register).setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the callbacks stops a pending countdown tick from touching the button after the
        // activity is destroyed.
        handler.removeCallbacks(countdownRunnable);
    }

    @Override
    protected void onOtherClick(View v) {
        String phone = phoneInput.getText().toString().trim();
        // The phone check applies to both buttons, so an invalid number blocks sending the code
        // and registering alike.
        if (!CommonUtils.isPhoneNumber(phone)) {
            ToastUtil.showToast(this, "请输入正确的手机号！");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        // type 1 goes with both the send and the check request; userType is added only when
        // sending.
        params.put("type", "1");
        if (v.getId() == R.id.btn_getcode) {
            if (!codeSent) {
                codeSent = true;
                params.put("userType", "1");
                RequestHelper.requestJson(this, "http://api.example/thin/api/v1/verification_code/send.json", params, new QuickRegisterCallback(this), true);
            }
        } else if (v.getId() == R.id.btn_register) {
            String code = codeInput.getText().toString().trim();
            // Fewer than four characters is rejected. Longer codes are sent as entered.
            if (code.length() < 4) {
                ToastUtil.showToast(this, "请输入四位验证码");
                return;
            }
            params.put("code", code);
            RequestHelper.requestJson(this, "http://api.example/thin/api/v1/verification_code/check.json", params, new QuickRegisterNextCallback(this), true);
        }
    }

    final void submitRegister() {
        Map<String, String> params = new HashMap<>();
        params.put("token", UserManager.getToken());
        params.put("phone", phoneInput.getText().toString().trim());
        params.put("code", codeInput.getText().toString().trim());
        // Profile fields come from intent extras. A missing extra is still put into the map, as
        // null.
        params.put("birthday", getIntent().getStringExtra("birthday"));
        params.put("sex", getIntent().getStringExtra("sex"));
        params.put("height", getIntent().getStringExtra("height"));
        params.put("standard_weight", getIntent().getStringExtra("standardWeight"));
        RequestHelper.requestJson(this, "https://api.example/thin/api/v1/user/register_by_staff.json", params, new RegisterResponseListener(this), true);
    }

    final void transferArchive(String customerId) {
        Map<String, String> params = new HashMap<>();
        params.put("token", UserManager.getToken());
        // The archive id is taken from the extra named logId.
        params.put("archive_id", getIntent().getStringExtra("logId"));
        params.put("customer_id", customerId);
        RequestHelper.requestJson(this, "https://api.example/thin/api/v1/diagnosis/transfer_archive.json", params, new TransferArchiveCallback(this), true);
    }
}
