/*
 * Shows a prize result in a dialog that fills the screen width and three quarters of the screen
 * height. The constructor stores the code, prize name, validity period and phone number. onCreate
 * inflates the layout, sizes the window and wires the close button. It then either fills in the
 * code details or, when there is no code, hides them and shows a fixed notice instead. The button
 * dismisses the dialog, and the back key or a touch outside also cancels it.
 */
package com.valrara.thin.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrara.thin.R;

public class WcGussResultDialog extends Dialog implements View.OnClickListener {

    protected Context mContext;

    private String mCode;
    private String mPriceName;
    private String mDuration;
    private String mPhone;

    private TextView mTvBtn;
    private TextView mTvPhone;
    private TextView mTvCode;
    private TextView mTvTime;
    private TextView mTvTag;
    private LinearLayout mLlCode;

    public WcGussResultDialog(Context context, String code, String priceName, String duration, String phone) {
        super(context, R.style.Dialog);
        mContext = context;
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        this.mCode = code;
        this.mPriceName = priceName;
        this.mDuration = duration;
        this.mPhone = phone;
    }

    /**
     * Masks the characters at indices 3 through 6, so 13812345678 becomes 138****5678. Input that
     * is empty or no longer than six characters gets a fixed masked placeholder instead.
     */
    private StringBuilder getPhone(String str) {
        StringBuilder sb = new StringBuilder();
        // 输入的字符串不为空，且长度大于6
        if (!TextUtils.isEmpty(str) && str.length() > 6) {
            for (int i = 0; i < str.length(); i++) {
                char c = str.charAt(i);
                if (i >= 3 && i <= 6) {
                    // 字符串索引大于等于3，小于等于6的字符，替换为*
                    sb.append('*');
                } else {
                    // 其他的字符不变
                    sb.append(c);
                }
            }
        } else {
            // 输入的字符串为空，或者长度不大于6
            sb.append("1***********");
        }
        return sb;
    }

    private void initLayoutParams() {
        Window window = getWindow();
        window.setWindowAnimations(R.style.dialog_animation_top);
        WindowManager.LayoutParams lp = window.getAttributes();
        DisplayMetrics screenDisplay = mContext.getResources().getDisplayMetrics();
        lp.width = screenDisplay.widthPixels;
        int height = screenDisplay.heightPixels;
        // Keeps three quarters of the screen height, so 1920 pixels gives 1440.
        lp.height = height - height / 4;
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
    }

    /**
     * Only the close button is wired here. The result views are looked up in onCreate.
     */
    private void initValues() {
        mTvBtn = (TextView) findViewById(R.id.tv_btn);
        mTvBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_btn:
                dismiss();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content must be set before any findViewById call below, or the lookups would find
        // nothing.
        setContentView(getLayoutResource());
        initLayoutParams();
        initValues();
        mTvPhone = (TextView) findViewById(R.id.tv_phone);
        mTvCode = (TextView) findViewById(R.id.tv_code);
        mTvTime = (TextView) findViewById(R.id.tv_time);
        mTvTag = (TextView) findViewById(R.id.tv_tag);
        mLlCode = (LinearLayout) findViewById(R.id.ll_code);
        // The literal string "null" counts as no code, just like null or empty. In that case the
        // code row, time, code and phone views are all hidden.
        if (TextUtils.isEmpty(mCode) || TextUtils.equals(mCode, "null")) {
            mLlCode.setVisibility(View.GONE);
            mTvTime.setVisibility(View.GONE);
            mTvCode.setVisibility(View.GONE);
            mTvPhone.setVisibility(View.GONE);
            mTvTag.setText("恭喜您获得免费美妥代餐一盒，我们将于2个工作日内与您取得联系后，确认您的收货地址后，将奖品寄给您。");
        } else {
            // Combines the prize name with the masked form of the phone number.
            mTvPhone.setText("将" + mPriceName + "以短信形式发送至" + getPhone(mPhone));
            mTvTime.setText("有效期：" + mDuration);
            mTvCode.setText(mCode);
        }
    }

    /**
     * Subclasses can override this to supply another layout. That layout must still contain every
     * view id looked up in onCreate.
     */
    protected int getLayoutResource() {
        return R.layout.dialog_wc_guss_result_layout;
    }
}
