/*
 * Runs a two-step sign-up flow through fragment callbacks to onResult. Response code 0 from the
 * phone step swaps in RegisterFragment; any other code means the profile step has finished, and
 * the collected registerParams are posted. family is read in onPreCreate from the visitor or
 * isFromFamily extras, and both createFragment and the title depend on it. In the family case the
 * flow starts at the profile step and posts to the sub-user endpoint.
 */
package com.valrara.thin.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.valrara.thin.R;
import com.valrara.thin.action.UserManager;
import com.valrara.thin.callback.ResponseCallback;
import com.valrara.thin.fragment.ForgetPasswordFragment;
import com.valrara.thin.fragment.RegisterFragment;
import com.valrara.thin.net.RequestHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * 注册: 先验证手机号 (ForgetPasswordFragment), 再填写个人资料 (RegisterFragment).
 * 从家庭帐号进入时只填资料, 添加为副帐号.
 */
public class RegisterActivity extends BaseFragmentActivity implements ResponseCallback {

    /**
     * Collects data from both steps. The profile step's keys overwrite any of the same name from
     * the phone step.
     */
    private final Map<String, String> registerParams = new HashMap<>();
    private boolean family;

    @Override
    protected void onPreCreate() {
        // Either extra set to true selects the family-member flow.
        family = getIntent().getBooleanExtra("visitor", false) || getIntent().getBooleanExtra("isFromFamily", false);
    }

    @Override
    protected Fragment createFragment() {
        if (family) {
            return createRegisterFragment();
        }
        ForgetPasswordFragment fragment = new ForgetPasswordFragment();
        fragment.setResetMode(false);
        fragment.setListener(this);
        return fragment;
    }

    private RegisterFragment createRegisterFragment() {
        RegisterFragment fragment = new RegisterFragment();
        fragment.setMode(true, false);
        fragment.setListener(this);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLeftImage(R.drawable.icon_back);
    }

    @Override
    public String getActivityTitle() {
        return family ? "添加家庭成员" : "注册";
    }

    @Override
    public void onResult(int responseCode, Map<String, String> data) {
        if (responseCode == 0) {
            // 手机号和验证码已通过, 接着填写资料
            registerParams.putAll(data);
            currentFragment = createRegisterFragment();
            // Replaces the phone-step fragment in fragment_container and reassigns currentFragment
            // to the new one.
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, currentFragment).commit();
        } else {
            registerParams.putAll(data);
            // The token and phone put here overwrite any values of the same name returned by the
            // fragment.
            if (family) {
                registerParams.put("token", UserManager.getToken());
                // 副帐号登录信息仍记在主帐号手机号下
                registerParams.put("phone", UserManager.getMasterUser().phone);
                RequestHelper.requestJson(this, "https://api.example/thin/api/v1/user/add_sub_user.json", registerParams, new RegisterCallback(this), true);
            } else {
                RequestHelper.requestJson(this, "http://api.example/thin/api/v1/user/register.json", registerParams, new RegisterCallback(this), true);
            }
        }
    }
}
