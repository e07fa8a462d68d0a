/*
 * Shows the rules in a dialog that fills the screen width and three quarters of the screen height.
 * onCreate sets the layout, then sizes the window, then wires the button. Clicking tv_btn
 * dismisses the dialog, and the back key or a touch outside also cancels it.
 */
package com.valrara.thin.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.valrara.thin.R;

public class WcGussRuleDialog extends Dialog implements View.OnClickListener {

    protected Context mContext;
    private TextView mTvBtn;

    public WcGussRuleDialog(Context context) {
        super(context, R.style.Dialog);
        mContext = context;
        setCanceledOnTouchOutside(true);
        setCancelable(true);
    }

    private void initLayoutParams() {
        Window window = getWindow();
        window.setWindowAnimations(R.style.dialog_animation_top);
        WindowManager.LayoutParams lp = window.getAttributes();
        DisplayMetrics screenDisplay = mContext.getResources().getDisplayMetrics();
        lp.width = screenDisplay.widthPixels;
        int height = screenDisplay.heightPixels;
        // Takes a quarter off the screen height, so 2000 pixels gives 1500.
        lp.height = height - height / 4;
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
    }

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
        // The layout has to be set before initValues looks up tv_btn.
        setContentView(getLayoutResource());
        initLayoutParams();
        initValues();
    }

    /**
     * Subclasses can override this to supply another layout, which must still contain tv_btn.
     */
    protected int getLayoutResource() {
        return R.layout.dialog_wc_guss_rule_layout;
    }
}
