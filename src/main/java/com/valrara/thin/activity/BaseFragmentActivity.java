/*
 * Base class for screens that host a single fragment under an optional title bar. onCreate runs
 * the onPreCreate hook and inflates getLayoutId(). If getActivityTitle() returns a non-empty
 * title, it binds the title-bar views; otherwise it hides main_title. It then asks
 * createFragment() for the fragment and adds it to fragment_container, or finishes when none is
 * returned and finishWithoutFragment is set. Clicks on the bar's left and right controls go
 * through onClick to overridable hooks, and activity results are passed to an optional listener.
 */
package com.valrara.thin.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.valrara.thin.R;

/**
 * FragmentActivity 的基类.
 */

public abstract class BaseFragmentActivity extends FragmentActivity implements View.OnClickListener {
    /**
     * These title-bar controls stay null when getActivityTitle() returns an empty title, so the
     * setters below then do nothing.
     */
    private ImageView leftImage;
    private TextView rightText;
    private TextView secondaryRightText;
    private ImageView rightImage;

    protected String pageName;
    protected String pageTitle;

    protected long startTime;
    protected Fragment currentFragment;

    //默认情况下,如果Fragment为null,自动finish当前Activity
    protected boolean finishWithoutFragment = true;

    //标题栏，可以为null
    private TextView titleView;


    private ActivityResultListener activityResultListener;

    /**
     * Activity 返回结果的监听
     */
    public static interface ActivityResultListener {
        void onResult(int requestCode, int resultCode, Intent data);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (activityResultListener != null) {
            activityResultListener.onResult(requestCode, resultCode, data);
        }
    }

    /**
     * Called once from onCreate after the layout is set. Returning null finishes the activity when
     * finishWithoutFragment is true; otherwise the screen stays up with an empty container.
     */
    protected abstract Fragment createFragment();

    protected void setLeftImage(int resId) {
        if (leftImage != null) {
            leftImage.setVisibility(View.VISIBLE);
            leftImage.setImageResource(resId);
            leftImage.setOnClickListener(this);
        }
    }

    protected void setTitleBarColor(int color) {
        findViewById(R.id.main_title).setBackgroundColor(color);
    }

    protected void setRightText(String value) {
        if (rightText != null) {
            // A null or empty value hides the text with INVISIBLE, which keeps its space in the
            // bar, rather than GONE.
            if (TextUtils.isEmpty(value)) {
                rightText.setVisibility(View.INVISIBLE);
            } else {
                rightText.setVisibility(View.VISIBLE);
                rightText.setText(value);
                rightText.setOnClickListener(this);
            }
        }
    }

    protected void setTitleText(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    @Override
    public void onClick(View v) {
        // The left image goes to onBackClick and the right text or right image to onRightClick.
        // Any other view a subclass registers with this listener goes to onUnhandledClick.
        switch (v.getId()) {
            case R.id.action_image_left:
                onBackClick(v);
                break;
            case R.id.action_text_right:
            case R.id.action_image_right:
                onRightClick(v);
                break;
            default:
                onUnhandledClick(v);
                break;
        }
    }

    protected void onUnhandledClick(View v) {

    }

    /**
     * By default back just closes the activity; subclasses override this to intercept it.
     */
    protected void onBackClick(View v) {
        finish();
    }


    protected void onRightClick(View v) {

    }

    protected int getLayoutId() {
        return R.layout.base_activity_fragment_layout;
    }

    @SuppressLint("CutPasteId")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView and createFragment, so a subclass can set fields such as
        // finishWithoutFragment here.
        onPreCreate();
        setContentView(getLayoutId());
        String title = getActivityTitle();
        // The title views are looked up only when a title exists; with an empty title the whole
        // bar is hidden and these fields remain null.
        if (!TextUtils.isEmpty(title)) {
            titleView = (TextView) findViewById(R.id.activity_title);
            if (titleView != null) {
                titleView.setText(title);
            }
            leftImage = (ImageView) findViewById(R.id.action_image_left);
            secondaryRightText = rightText = (TextView) findViewById(R.id.action_text_right);
            rightText = (TextView) findViewById(R.id.action_text_right);
            rightImage = (ImageView) findViewById(R.id.action_image_right);
        } else {
            View view = findViewById(R.id.main_title);
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }

        currentFragment = createFragment();

        // Returns early so no fragment transaction is started on an activity that is finishing.
        if (currentFragment == null && finishWithoutFragment) {
            finish();
            return;
        }

        if (currentFragment != null) {
            // commit() is asynchronous, so currentFragment is not yet attached when onCreate
            // returns.
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, currentFragment).commit();
        }
    }

    protected void onPreCreate() {

    }

    public TextView getRightText() {
        return rightText;
    }

    public abstract String getActivityTitle();
}
