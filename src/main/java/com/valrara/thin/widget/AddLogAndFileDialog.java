/*
 * Shows a dialog pinned to the bottom of the screen, full screen width and about a third of the
 * screen high, with two choices. Tapping either choice closes the dialog and then passes the user
 * id given at construction to the matching callback. onCreate sets the content view from
 * getLayoutResource, then resizes the window and makes this dialog the click listener of both
 * choice views.
 */
package com.valrara.thin.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.valrara.thin.R;

public class AddLogAndFileDialog extends Dialog implements View.OnClickListener {

	protected Context mContext;
	protected String mUserId;
	protected OnAddLogClickListener mOnAddLogClickListener;
	protected OnAddFileClickListener mOnAddFileClickListener;

	public interface OnAddLogClickListener {

		public void onClick(DialogInterface dialog, String userId);
	}

	public interface OnAddFileClickListener {
		public void onClick(DialogInterface dialog, String userId);
	}

	public AddLogAndFileDialog(Context context,
			OnAddLogClickListener onAddLogClickListener,
			OnAddFileClickListener onAddFileClickListener,
			final String userId) {
		super(context, R.style.Theme_Dialog_From_Bottom);
		this.mContext = context;
		// Touching outside the dialog or pressing back closes it. Either listener may be null, and
		// then that choice only closes the dialog.
		this.setCanceledOnTouchOutside(true);
		this.setCancelable(true);
		this.mOnAddLogClickListener = onAddLogClickListener;
		this.mOnAddFileClickListener = onAddFileClickListener;
		this.mUserId = userId;
	}

	private void initLayoutParams() {

		Window window = this.getWindow();

		WindowManager.LayoutParams lp = window.getAttributes();

		Resources res = mContext.getResources();

		DisplayMetrics pM = res.getDisplayMetrics();

		lp.width = pM.widthPixels;
		// Integer division runs first, so a display 1000 pixels tall gives 1000 / 6 = 166, times 2
		// = 332 rather than 333.
		lp.height = pM.heightPixels / 6 * 2;
		lp.gravity = Gravity.BOTTOM;

		window.setAttributes(lp);
	}

	private void initValues() {
		// This runs after setContentView, so the layout from getLayoutResource must contain both
		// ids; otherwise findViewById returns null here.
		findViewById(R.id.dialog_add_log).setOnClickListener(this);
		findViewById(R.id.dialog_add_file).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The dialog is dismissed before the callback runs, so the listener receives a dialog that
		// is already closed.
		this.dismiss();
		switch (v.getId()) {
		case R.id.dialog_add_log:
			if (mOnAddLogClickListener != null) {
				mOnAddLogClickListener.onClick(this, mUserId);
			}
			break;
		case R.id.dialog_add_file:
			if (mOnAddFileClickListener != null) {
				mOnAddFileClickListener.onClick(this, mUserId);
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(getLayoutResource());
		initLayoutParams();
		initValues();
	}

	protected int getLayoutResource() {
		return R.layout.dialog_add_log_file_layout;
	}
}
