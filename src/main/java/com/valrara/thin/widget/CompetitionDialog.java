/*
 * Shows a dismissible dialog with a title, a body text and one button that closes it. onCreate
 * sets the content view first, then sizes and centres the window, then fills the texts.
 * initValues() has to come after setContentView because it looks up views that exist only once the
 * layout is set.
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

public class CompetitionDialog extends Dialog  implements View.OnClickListener{
	protected Context mContext;
	private String mTitle;
	private String mContent;
    private TextView mTvTitle;
    private TextView mTvContent;
    private TextView mTvBtn;

	public CompetitionDialog(Context context,String content,String title) {
		super(context, R.style.Dialog);
		mContext = context;
		mContent = content;
		mTitle = title;
		// Tapping outside the dialog or pressing back also closes it.
		setCanceledOnTouchOutside(true);
		setCancelable(true);
	}
	
	/**
	 * 初始化布局参数
	 */
	private void initLayoutParams() {
		Window dialogWindow = getWindow();
		dialogWindow.setWindowAnimations(R.style.dialog_animation_top);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		DisplayMetrics d = mContext.getResources().getDisplayMetrics();
		lp.width = d.widthPixels;
		// Three quarters of the screen height: 1920 pixels give 1920 - 480 = 1440.
		lp.height = d.heightPixels - d.heightPixels/4;
		lp.gravity = Gravity.CENTER;
		dialogWindow.setAttributes(lp);
	}

	/**
	 * 初始化控件所显示的值
	 */	
	private void initValues() {
		// The button is the one view given this click listener, so onClick acts on its id alone.
		mTvBtn = (TextView)findViewById(R.id.tv_btn);
		mTvTitle = (TextView)findViewById(R.id.tv_title);
		mTvTitle.setText(mTitle);
		mTvContent = (TextView)findViewById(R.id.tv_content);
		mTvContent.setText(mContent);
		mTvBtn.setOnClickListener(this);
	}

	/**
	 * 按键响应事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_btn: {
			dismiss();
			break;
		}
		default:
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

	protected int getLayoutResource() {
		return R.layout.dialog_competition_layout;
	}
}
