/*
 * Base class for settings screens built on the platform PreferenceActivity, with the same optional
 * title bar as the fragment base. onCreate records the UI thread and inflates getLayoutId(). It
 * loads the XML from getPreferencesResId() unless that is 0. With a non-empty title it binds the
 * bar views, shows the back icon and hides the right image. Between onResume and onPause it
 * listens to the preference screen's SharedPreferences, and each change with a non-empty key
 * reaches onPreferenceChanged on the UI thread.
 */
package com.valrara.thin.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrara.thin.R;

/**
 * PreferenceActivity 的基类
 *
 */

public abstract class BasePreferenceActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener ,View.OnClickListener{

    private ImageView leftImage;
    /**
     * Public, unlike the other bar views, so other classes can reach it directly; it is null when
     * no title is shown.
     */
    public TextView rightText;
    private TextView secondaryRightText;
    private ImageView rightImage;

    /**
     * Captured in onCreate so onSharedPreferenceChanged can tell whether it is already running on
     * the UI thread.
     */
    private Thread uiThread;

    //标题栏，可以为null
    private TextView titleView;

    protected abstract String getActivityTitle();

    /**
     * Return 0 to skip loading preferences from XML.
     */
    protected abstract int getPreferencesResId();

    protected void setLeftImage(int resId) {
        if (leftImage != null) {
            leftImage.setVisibility(View.VISIBLE);
            leftImage.setImageResource(resId);
            leftImage.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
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

    protected void onBackClick(View v) {
        finish();
    }

    /**
     * Unlike the fragment base, a null or empty value still makes the view visible, just with
     * empty text.
     */
    protected void setRightText(String value) {
        if (rightText != null) {
            rightText.setVisibility(View.VISIBLE);
            rightText.setText(value);
            rightText.setOnClickListener(this);
        }
    }

    protected void onRightClick(View v) {

    }

    protected int getLayoutId() {
        return R.layout.base_activity_preference_layout;
    }

    /**
     * Shared preference resource id
     */
    protected int preferencesResId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uiThread = Thread.currentThread();
        setContentView(getLayoutId());

        preferencesResId = getPreferencesResId();
        // 0 is the no-resource value, so addPreferencesFromResource is skipped for it.
        if (preferencesResId != 0) {
            addPreferencesFromResource(preferencesResId);
        }

        String title = getActivityTitle();
        if (!TextUtils.isEmpty(title)) {
            titleView = (TextView) findViewById(R.id.activity_title);
            if (titleView != null) {
                titleView.setText(title);
            }
            leftImage = (ImageView) findViewById(R.id.action_image_left);
            secondaryRightText = rightText = (TextView) findViewById(R.id.action_text_right);
            rightText = (TextView) findViewById(R.id.action_text_right);
            rightImage = (ImageView) findViewById(R.id.action_image_right);
            // Setting the back icon here also registers the click that reaches onBackClick and
            // finishes by default.
            setLeftImage(R.drawable.icon_back);
            rightImage.setVisibility(View.INVISIBLE);
        } else {
            View view = findViewById(R.id.main_title);
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pairs with the registration in onResume, so changes are delivered only while the screen
        // is in the foreground.
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    protected void onPreferenceChanged(SharedPreferences sharedPreferences, String key) {

    }

    @Override
    public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences,
                                          final String key) {
        // A null or empty key is dropped, so subclasses always receive a real key.
        if (!TextUtils.isEmpty(key)) {
            if (Thread.currentThread() == uiThread) {
                onPreferenceChanged(sharedPreferences, key);
            } else {
                // Changes made on another thread are posted to the UI thread, so
                // onPreferenceChanged may safely touch views.
                runOnUiThread(() -> onPreferenceChanged(sharedPreferences, key));
            }
        }
    }
}
