/*
 * Shows a dialog as wide as the screen and three quarters of its height, with two tappable texts:
 * one starts SampleActivity and closes the dialog, the other only closes it. onCreate sets the
 * content view from getLayoutResource first, then sizes the window, then binds the two views,
 * because findViewById only finds views once the content is set.
 */
package com.valrara.thin.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.valrara.thin.R;
import com.valrara.thin.activity.SampleActivity;

public class NoticeSampleDialog extends Dialog implements View.OnClickListener {

    private TextView mTvSample,mTvBtn;
    protected Context mContext;

    public NoticeSampleDialog(Context context) {
        super(context, R.style.Dialog);
        mContext = context;
        setCanceledOnTouchOutside(true);
        setCancelable(true);
    }

    private void initLayoutParams() {
        Window window = getWindow();
        window.setWindowAnimations(R.style.dialog_animation_top);
        WindowManager.LayoutParams wl = window.getAttributes();
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        wl.width =  dm.widthPixels;
        // Drops a quarter of the screen height, so a 1920 px tall screen gives a 1440 px dialog.
        wl.height = dm.heightPixels - dm.heightPixels /4;
        wl.gravity = Gravity.CENTER;
        window.setAttributes(wl);
    }

    private void initValues() {
        mTvSample = (TextView) findViewById(R.id.tv_check_sample);
        mTvBtn = (TextView) findViewById(R.id.tv_btn);
        // Both views route to onClick, which tells them apart by id.
        mTvSample.setOnClickListener(this);
        mTvBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_check_sample:
                mContext.startActivity(new Intent(mContext, SampleActivity.class));
                dismiss();
                break;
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
    }

    /**
     * A subclass may return another layout, but it must still contain tv_check_sample and tv_btn,
     * or initValues fails on a null view.
     */
    protected int getLayoutResource() {
        return R.layout.dialog_show_sample_layout;
    }

}
