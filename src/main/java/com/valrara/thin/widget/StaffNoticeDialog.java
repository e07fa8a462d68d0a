/*
 * Notice dialog that shows a title and one text row per string in the given array, and closes
 * through a close icon, the back key or a touch outside. The constructors only store the title and
 * contents. onCreate inflates the layout, sizes the window, then builds the rows. That order
 * matters because the view lookups need the inflated layout. Subclasses can swap the layout
 * through getLayoutResource, provided it keeps the same view ids.
 */
package com.valrara.thin.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrara.thin.R;
import com.valrara.thin.util.CommonUtils;

/**
 * @brief 员工通知弹框
 */
public class StaffNoticeDialog extends Dialog implements View.OnClickListener {
	private LinearLayout mContentLayout;

	private ImageView mCloseImage;

	protected Context mContext;

	private TextView tvTitle;
	private String[] mContentStr;
	private String mTitle;

	/**
	 * Uses a fixed default title; contents must be non-null because initValues iterates over it.
	 */
	public StaffNoticeDialog(Context context, String[] contents) {
		super(context, R.style.Dialog);
		mContext = context;
		setCanceledOnTouchOutside(true);
		setCancelable(true);
		mContentStr=contents;
		mTitle="通知消息";
	}
	
	public StaffNoticeDialog(Context context, String[] contents,String title) {
		super(context, R.style.Dialog);
		mContext = context;
		setCanceledOnTouchOutside(true);
		setCancelable(true);
		mContentStr=contents;
		mTitle=title;
	}

	/**
	 * The layout must contain notice_content_layout, dialog_notice_close and tvTitle, since
	 * initValues looks up all three and uses them without null checks.
	 */
	protected int getLayoutResource(){
		return R.layout.dialog_notice_layout;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutResource());
		initLayoutParams();
		initValues();
	}

	private void initLayoutParams() {
		Window dialogWindow = getWindow();
		dialogWindow.setWindowAnimations(R.style.dialog_animation_top);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		DisplayMetrics d = mContext.getResources().getDisplayMetrics();
		lp.width = d.widthPixels;
		// The window spans the full display width and three quarters of its height: on a 1920 px
		// tall display, 1920 - 480 = 1440 px.
		lp.height = d.heightPixels - d.heightPixels / 4;
		lp.gravity = Gravity.CENTER;
		dialogWindow.setAttributes(lp);
	}

	private void initValues() {
		mContentLayout = (LinearLayout) findViewById(R.id.notice_content_layout);
		mCloseImage = (ImageView) findViewById(R.id.dialog_notice_close);
		mCloseImage.setOnClickListener(this);
		tvTitle=(TextView)findViewById(R.id.tvTitle);
		tvTitle.setText(mTitle);
		// Each row gets 3 dp of top and 10 dp of bottom padding, converted to pixels once before
		// the loop.
		int padding = CommonUtils.dpToPx(3, mContext.getResources());
		int buttomPadding = CommonUtils.dpToPx(10, mContext.getResources());
		for (String str : mContentStr) {
			TextView text = new TextView(mContext);
			ViewGroup.LayoutParams lP = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			text.setLayoutParams(lP);
			// Leading and trailing whitespace is trimmed; a null element in the array throws here.
			text.setText(str.trim());
			text.setTextColor(mContext.getResources().getColor(
					R.color.button_text_color));
			text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
			text.setPadding(0, padding, 0, buttomPadding);
			mContentLayout.addView(text);
		}
	}

	@Override
	public void onClick(View v) {
		// The id check limits dismissal to the close icon.
		if (v.getId() == R.id.dialog_notice_close) {
			dismiss();
		}
	}
}
