/*
 * Lays out an activity either from the subclass layout alone or inside a shared title bar layout,
 * then binds views with Butter Knife. Title bar clicks go to onLeftClick or onRightClick, and
 * other clicks on this listener go to onOtherClick. The title bar views are looked up only when
 * getTitleText returns non-null, so the setters do nothing otherwise.
 */
package com.valrara.thin.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrara.thin.R;

import butterknife.ButterKnife;

/**
 * Activity 的基类: 标题栏 (与 BaseFragmentActivity 同样的 id) 加上子类的布局.
 */
public abstract class BaseActivity extends Activity implements View.OnClickListener {
    private ImageView leftImage;
    private TextView rightText;
    private ImageView rightImage;

    //标题栏，可以为null
    private TextView titleView;

    /**
     * Zero means no subclass layout is set or inflated.
     */
    public abstract int getLayoutId();

    public abstract String getTitleText();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getTitleText();
        int layoutId = getLayoutId();
        // Without a title (null) the subclass layout stands alone (some carry their own title bar).
        if (title == null) {
            if (layoutId != 0) {
                setContentView(layoutId);
            }
        } else {
            // The subclass layout is attached inside base_content, under the shared title bar.
            setContentView(R.layout.base_activity_layout);
            if (layoutId != 0) {
                getLayoutInflater().inflate(layoutId, (ViewGroup) findViewById(R.id.base_content), true);
            }
            titleView = (TextView) findViewById(R.id.activity_title);
            titleView.setText(title);
            leftImage = (ImageView) findViewById(R.id.action_image_left);
            rightText = (TextView) findViewById(R.id.action_text_right);
            rightImage = (ImageView) findViewById(R.id.action_image_right);
        }
        // Binds after the content view is set, so the views Butter Knife injects already exist.
        ButterKnife.bind(this);
    }

    /**
     * Makes the left image visible and clickable. Left clicks call onLeftClick, which finishes by
     * default.
     */
    protected void setLeftImage(int resId) {
        if (leftImage != null) {
            leftImage.setVisibility(View.VISIBLE);
            leftImage.setImageResource(resId);
            leftImage.setOnClickListener(this);
        }
    }

    protected void setRightImage(int resId) {
        if (rightImage != null) {
            rightImage.setVisibility(View.VISIBLE);
            rightImage.setImageResource(resId);
            rightImage.setOnClickListener(this);
        }
    }

    /**
     * Empty text makes the right text INVISIBLE rather than GONE, so it keeps its place in the
     * bar.
     */
    protected void setRightText(String value) {
        if (rightText != null) {
            if (TextUtils.isEmpty(value)) {
                rightText.setVisibility(View.INVISIBLE);
            } else {
                rightText.setVisibility(View.VISIBLE);
                rightText.setText(value);
                rightText.setOnClickListener(this);
            }
        }
    }

    protected void showKeyBoard(EditText editText) {
        // Focus is requested first, because the input method shows the keyboard for the focused
        // view.
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_image_left:
                onLeftClick(v);
                break;
            case R.id.action_text_right:
            case R.id.action_image_right:
                onRightClick(v);
                break;
            default:
                // Any other view that uses this activity as its click listener, such as buttons
                // set up by subclasses, ends up here.
                onOtherClick(v);
                break;
        }
    }

    protected void onLeftClick(View v) {
        finish();
    }

    protected void onRightClick(View v) {

    }

    protected void onOtherClick(View v) {

    }
}
