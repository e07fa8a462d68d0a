/*
 * Shows a message in a dialog that fills the screen width and three quarters of the screen height.
 * The close button, the back key and touches outside all dismiss it. A message passed to
 * setMessage is written into the tv_content view while the dialog is being created.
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
import android.widget.TextView;

import com.valrara.thin.R;

public class WcPlayerDialog extends Dialog implements View.OnClickListener {

    protected Context mContext;
    private TextView mTvBtn;
    /**
     * Stays null until setMessage is called. It is read only once, in onCreate.
     */
    private String mMessage;

    public WcPlayerDialog(Context context) {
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
        // Screen height minus a quarter, so 1920 pixels gives 1440.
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
        setContentView(getLayoutResource());
        initLayoutParams();
        initValues();
        // An empty or unset message leaves tv_content with whatever text the layout gives it.
        if (!TextUtils.isEmpty(mMessage)){
            ((TextView)findViewById(R.id.tv_content)).setText(mMessage);
        }
    }

    protected int getLayoutResource() {
        return R.layout.dialog_wc_player_layout;
    }

    /**
     * Call this before the dialog is first shown, since the text is applied only in onCreate.
     * Later calls do not update a dialog that has already been created.
     */
    public void setMessage(String message){
        mMessage = message;
    }
}
