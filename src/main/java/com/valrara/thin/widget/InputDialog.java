/*
 * A bottom-anchored dialog with one text field and two buttons, which hands the trimmed text to a
 * callback when the right button is tapped. The setters only store title, initial text, maximum
 * length and input type in fields. onCreate inflates the layout, sizes the window and then copies
 * those fields onto the views, so setters take effect only if called before the dialog is first
 * created.
 */
package com.valrara.thin.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.valrara.thin.R;

public class InputDialog extends Dialog implements android.view.View.OnClickListener{
    protected Context mContext;
    protected OnClickListener mOnClickListener;

    protected String mTitle;
    private EditText mEditText;
    private String mContent;
    /**
     * -1 keeps whatever input type the layout declares.
     */
    private int mEditType = -1;
    /**
     * 0 means no length limit.
     */
    private int mLength;

    public static interface OnClickListener {
        void onClick(DialogInterface dialog, String content);
    }

    public InputDialog(Context context, OnClickListener onClickListener) {
        super(context, R.style.Theme_Dialog_From_Bottom);
        this.mContext = context;
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        this.mOnClickListener = onClickListener;
    }

    private void initValues() {
        findViewById(R.id.btn_left).setOnClickListener(this);
        findViewById(R.id.btn_right).setOnClickListener(this);

        TextView titleView = (TextView) findViewById(R.id.choose_title);
        if (titleView != null) {
            if (!TextUtils.isEmpty(mTitle))
                titleView.setText(mTitle);
        }

        mEditText = (EditText) findViewById(R.id.dialog_edit);
        // A non-zero length such as 10 replaces any filters on the field with a single
        // 10-character limit.
        if(mLength != 0)
            mEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(mLength)});
        if(mEditType != -1)
            mEditText.setInputType(mEditType);
        if(!TextUtils.isEmpty(mContent)) {
            mEditText.setText(mContent);
        }

    }

    protected void initLayoutParams() {
        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        wl.width = dm.widthPixels;
        // Integer division runs first, so a 1920-pixel-high screen gives 1920 / 5 = 384, times 2 =
        // 768, about two fifths of the height.
        wl.height = dm.heightPixels / 5 * 2;
        wl.gravity = Gravity.BOTTOM;
        window.setAttributes(wl);
    }

    @Override
    public void onClick(View view) {
        // Both buttons close the dialog; the left one does nothing else, so it acts as cancel.
        this.dismiss();
        int id = view.getId();
        if (id == R.id.btn_right) {
            // Leading and trailing spaces are removed, so "  ab " arrives as "ab"; with no
            // listener the tap just closes the dialog.
            if (mOnClickListener != null)
                mOnClickListener.onClick(InputDialog.this, mEditText.getText().toString().trim());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before initValues looks up its child views.
        setContentView(getLayoutResource());
        initLayoutParams();
        initValues();
    }

    public void setChooseTitle(String str) {
        this.mTitle = str;
    }

    public void setContent(String content){
        mContent = content;
    }

    public void setEditTextLength(int length){
        mLength = length;
    }

    public void setEditType(int inputType){
        mEditType = inputType;
    }

    public void setChooseTitle(int resId) {
        setChooseTitle(getContext().getString(resId));
    }

    protected int getLayoutResource() {
        return R.layout.dialog_input_layout;
    }
}
