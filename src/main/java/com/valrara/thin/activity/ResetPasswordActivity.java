/*
 * Chooses the fragment and the title from the type extra. findPassword is true for type 1 or a
 * missing extra, which gives ForgetPasswordFragment in reset mode. Any other value gives
 * ResetPasswordFragment with the old-password field shown.
 */
package com.valrara.thin.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.valrara.thin.R;
import com.valrara.thin.fragment.ForgetPasswordFragment;
import com.valrara.thin.fragment.ResetPasswordFragment;

/**
 * type 1: 忘记密码, 短信验证后设置新密码; 其他: 输入原密码修改密码.
 */
public class ResetPasswordActivity extends BaseFragmentActivity {

    /**
     * Pass 1 for password recovery; any other int opens the change-password flow.
     */
    public static void start(Context context, int type) {
        context.startActivity(new Intent(context, ResetPasswordActivity.class).putExtra("type", type));
    }

    private boolean findPassword() {
        // Because of the default 1, an intent with no type extra opens the recovery flow.
        return getIntent().getIntExtra("type", 1) == 1;
    }

    @Override
    protected Fragment createFragment() {
        if (findPassword()) {
            ForgetPasswordFragment fragment = new ForgetPasswordFragment();
            fragment.setResetMode(true);
            return fragment;
        }
        ResetPasswordFragment fragment = new ResetPasswordFragment();
        fragment.setShowOldPassword(true);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLeftImage(R.drawable.icon_back);
    }

    @Override
    public String getActivityTitle() {
        return findPassword() ? "找回密码" : "修改密码";
    }
}
