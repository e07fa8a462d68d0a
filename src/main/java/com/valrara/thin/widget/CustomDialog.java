/*
 * Builds and wires a dialog from an inflated layout. Builder collects the title, a message or
 * custom content, the button texts, title styling and one click listener. Its setters only store
 * values, so they can be called in any order, but they take effect only at the next create call.
 * create inflates the layout, styles the title, chooses a one- or two-button row and fills the
 * body. Builder itself is the click listener of the buttons it shows, and it forwards each click
 * to the stored DialogInterface listener together with the dialog it made last.
 */
package com.valrara.thin.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.view.Gravity;

import com.valrara.thin.R;

public class CustomDialog extends Dialog {
	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	public CustomDialog(Context context) {
		super(context);
	}

	public static class Builder implements android.view.View.OnClickListener {

		private Context mContext;
		private DialogInterface.OnClickListener mOnClickListener;
		private String mTitle;
		private String mPositiveText;
		private String mNegativeText;
		private CharSequence mMessage;

		/**
		 * Each create call sets this, and onClick reports every click against it, so the buttons
		 * of all dialogs made by one builder report the newest dialog.
		 */
		private CustomDialog mDialog;
		private View mLayout;

		private ViewGroup.LayoutParams mContentLayoutParams;
		private boolean mNeedCenter;
		private View mContentView;

		/**
		 * -1 means unset for both title fields, and it is also the ARGB value of opaque white, so
		 * passing white leaves the title unstyled.
		 */
		private int mTitleColor = -1;
		private int mTitleBackGround = -1;

		public Builder(Context context) {
			this.mContext = context;
		}

		public CustomDialog create() {
			return create(R.layout.dialog_normal_layout);
		}

		public View getLayout() {
			return this.mLayout;
		}

		/**
		 * The positive and solo buttons report -1 and the negative one -2, the values of
		 * DialogInterface.BUTTON_POSITIVE and BUTTON_NEGATIVE. With no listener a click does
		 * nothing here, and nothing here dismisses the dialog.
		 */
		public void onClick(View v) {
			if (this.mOnClickListener != null)
				switch (v.getId()) {
				case R.id.dialog_positive_button: {
					this.mOnClickListener.onClick(this.mDialog, -1);
					break;
				}
				case R.id.dialog_negative_button: {
					this.mOnClickListener.onClick(this.mDialog, -2);
					break;
				}
				case R.id.dialog_solo_button: {
					this.mOnClickListener.onClick(this.mDialog, -1);
					break;
				}
				}
		}

		public Builder setCenter(boolean need) {
			this.mNeedCenter = need;
			return this;
		}

		public Builder setContentView(View view) {
			this.mContentView = view;
			return this;
		}

		/**
		 * If params is null, create falls back to MATCH_PARENT in both directions.
		 */
		public Builder setContentViewWithLayoutParams(View view, ViewGroup.LayoutParams params) {
			this.mContentView = view;
			this.mContentLayoutParams = params;
			return this;
		}

		public Builder setMessage(CharSequence message) {
			this.mMessage = message;
			return this;
		}

		public Builder setNegativeButton(int positiveButtonTextId) {
			this.mNegativeText = ((String) this.mContext.getText(positiveButtonTextId));
			return this;
		}

		public Builder setOnClickListener(DialogInterface.OnClickListener onClickListener) {
			this.mOnClickListener = onClickListener;
			return this;
		}

		public Builder setPositiveButton(int positiveButtonTextId) {
			this.mPositiveText = ((String) this.mContext.getText(positiveButtonTextId));
			return this;
		}

		public Builder setTitle(int id) {
			this.mTitle = ((String) this.mContext.getText(id));
			return this;
		}

		public Builder setTitleBackGround(int mTitleBackGround) {
			this.mTitleBackGround = mTitleBackGround;
			return this;
		}

		public Builder setTitleColor(int mTitleColor) {
			this.mTitleColor = mTitleColor;
			return this;
		}

		public CustomDialog create(int layoutId) {
			LayoutInflater inflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.mDialog = new CustomDialog(this.mContext, R.style.Dialog);

			this.mLayout = inflater.inflate(layoutId, null);
			this.mDialog.addContentView(this.mLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			try {
				// The background resource is applied after the color, so it wins when both are
				// set. Either one also forces white, centered title text, and a failure here is
				// only logged.
				if (mTitleColor != -1) {
					((TextView) this.mLayout.findViewById(R.id.dialog_title)).setBackgroundColor(mTitleColor);
					((TextView) this.mLayout.findViewById(R.id.dialog_title)).setTextColor(mContext.getResources().getColor(R.color.white));
					((TextView) this.mLayout.findViewById(R.id.dialog_title)).setGravity(Gravity.CENTER);
				}
				if (mTitleBackGround != -1) {
					((TextView) this.mLayout.findViewById(R.id.dialog_title)).setBackgroundResource(mTitleBackGround);
					((TextView) this.mLayout.findViewById(R.id.dialog_title)).setTextColor(mContext.getResources().getColor(R.color.white));
					((TextView) this.mLayout.findViewById(R.id.dialog_title)).setGravity(Gravity.CENTER);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Non-null negative text selects the two-button row, where the positive button shows
			// mPositiveText even when that is null, leaving it blank. Otherwise the row is hidden
			// and only the solo button appears.
			if (this.mNegativeText != null) {
				Button button = (Button) this.mLayout.findViewById(R.id.dialog_negative_button);
				button.setText(this.mNegativeText);
				button.setOnClickListener(this);

				button = (Button) this.mLayout.findViewById(R.id.dialog_positive_button);
				button.setText(this.mPositiveText);
				button.setOnClickListener(this);
			} else {
				this.mLayout.findViewById(R.id.double_button_layout).setVisibility(View.GONE);

				Button button = (Button) this.mLayout.findViewById(R.id.dialog_solo_button);
				button.setText(this.mPositiveText);
				button.setOnClickListener(this);
				button.setVisibility(View.VISIBLE);
			}
			
			// A message takes precedence, so when one is set any content view is never added.
			if (this.mMessage != null) {
				TextView textMessage = (TextView) this.mLayout.findViewById(R.id.dialog_message);

				textMessage.setText(this.mMessage);
				if (this.mNeedCenter)
					textMessage.setGravity(Gravity.CENTER);
				else
					textMessage.setGravity(Gravity.LEFT);

				textMessage.setMovementMethod(new ScrollingMovementMethod());
			} else if (this.mContentView != null) {
				((LinearLayout) this.mLayout.findViewById(R.id.dialog_content)).removeAllViews();
				((LinearLayout) this.mLayout.findViewById(R.id.dialog_content)).addView(this.mContentView,
						this.mContentLayoutParams == null ? new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT) : this.mContentLayoutParams);
			}
			// isEmpty treats null and "" alike. The title is then hidden and the message gets top
			// padding in its place, with its other paddings set to 0.
			if (TextUtils.isEmpty(this.mTitle)) {
				View view = this.mLayout.findViewById(R.id.dialog_title);

				if (view != null) {
					view.setVisibility(View.GONE);
				}

				TextView tv = (TextView) this.mLayout.findViewById(R.id.dialog_message);
				if (tv != null) {
					tv.setPadding(0, this.mContext.getResources().getDimensionPixelOffset(R.dimen.dialog_no_title_content_padding_top), 0, 0);
				}

			} else {
				((TextView) this.mLayout.findViewById(R.id.dialog_title)).setText(this.mTitle);
				((TextView) this.mLayout.findViewById(R.id.dialog_title)).setGravity(Gravity.CENTER);
			}

			this.mDialog.setContentView(this.mLayout);
			return this.mDialog;
		}

		/**
		 * This keeps the resource's CharSequence, so styled text survives.
		 */
		public Builder setMessage(int messageId) {
			this.mMessage = this.mContext.getText(messageId);
			return this;
		}

		public Builder setTitle(String title) {
			this.mTitle = title;
			return this;
		}

		public Builder setNegativeButton(String negativeText) {
			this.mNegativeText = negativeText;
			return this;
		}

		public Builder setPositiveButton(String positiveText) {
			this.mPositiveText = positiveText;
			return this;
		}
	}
}
