/*
 * Base fragment that keeps the host activity between attach and detach. It takes its layout from
 * the "layoutResId" argument or a subclass override, inflates it, wires the optional title bar
 * views and then hands the view to initViews. Clicks on the left image go to onLeftClick, clicks
 * on the right text or image go to onRightClick, and any other click that reaches this listener
 * goes to onOtherClick. Every hook is empty by default except onLeftClick, which finishes the host
 * activity.
 */
package com.valrara.thin.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.valrara.thin.R;
import com.valrara.thin.net.callback.JsonCallback;
import com.valrara.thin.util.ToastUtil;

import org.json.JSONObject;

/**
 * Fragment 的基类: 布局来自 "layoutResId" 参数或 getLayoutResId(), 布局里的标题栏与 BaseFragmentActivity 同样的 id.
 */
public abstract class BaseTitleFragment extends Fragment implements View.OnClickListener {

    /** The host activity while attached, null after detach. */
    public FragmentActivity activity;

    /**
     * Created with the fragment itself, so it exists before attach. Subclasses pass it as the
     * callback for their requests, for example the topic list request.
     */
    public JsonCallback requestCallback = new RequestCallback(this);

    protected int layoutResId;

    private ImageView leftImage;
    private TextView rightText;
    private ImageView rightImage;
    private TextView titleView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that is not a FragmentActivity throws ClassCastException here.
        activity = (FragmentActivity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // The argument wins over the field. When the argument is absent, the current value is
            // kept, which is 0 unless a subclass set it.
            layoutResId = args.getInt("layoutResId", layoutResId);
        }
    }

    protected int getLayoutResId() {
        return layoutResId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        int resId = getLayoutResId();
        // With no layout, no view is created, initViews is not called and the title bar fields
        // stay null, so every title bar setter does nothing.
        if (resId == 0) {
            return null;
        }
        View view = inflater.inflate(resId, container, false);
        // A layout without one of these ids leaves that field null, which is why each setter
        // checks for null.
        titleView = (TextView) view.findViewById(R.id.activity_title);
        leftImage = (ImageView) view.findViewById(R.id.action_image_left);
        rightText = (TextView) view.findViewById(R.id.action_text_right);
        rightImage = (ImageView) view.findViewById(R.id.action_image_right);
        // Runs after the title view is found, so setTitle has a target. A null or empty title
        // leaves the layout's own text.
        String title = getTitle();
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }
        // Runs after the title bar setup, so a subclass can change the title bar again from here.
        initViews(inflater, view);
        return view;
    }

    protected void initViews(LayoutInflater inflater, View view) {

    }

    protected String getTitle() {
        return null;
    }

    protected void setTitle(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    protected void setLeftImage(int resId) {
        if (leftImage != null) {
            leftImage.setVisibility(View.VISIBLE);
            leftImage.setImageResource(resId);
            // The listener is attached only once an image is set. Before that, clicks on this view
            // are not routed to onClick.
            leftImage.setOnClickListener(this);
        }
    }

    protected void setRightImage(int resId) {
        if (rightImage != null) {
            // Resource 0 hides the image but keeps its space because the visibility is INVISIBLE
            // rather than GONE. The listener is attached either way.
            rightImage.setVisibility(resId == 0 ? View.INVISIBLE : View.VISIBLE);
            rightImage.setImageResource(resId);
            rightImage.setOnClickListener(this);
        }
    }

    protected void setRightText(String value) {
        if (rightText != null) {
            // Empty text hides the view and leaves its text and listener as they were.
            if (TextUtils.isEmpty(value)) {
                rightText.setVisibility(View.INVISIBLE);
            } else {
                rightText.setVisibility(View.VISIBLE);
                rightText.setText(value);
                rightText.setOnClickListener(this);
            }
        }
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
                onOtherClick(v);
                break;
        }
    }

    /** Back: closes the host activity. */
    protected void onLeftClick(View v) {
        // activity is null after onDetach, so a late click does nothing.
        if (activity != null) {
            activity.finish();
        }
    }

    protected void onRightClick(View v) {

    }

    protected void onOtherClick(View v) {

    }

    /** Called when the fragment is shown again in its host. */
    public void onShow() {

    }

    protected void openPage(Intent intent) {
        startActivity(intent);
    }

    protected void openPageForResult(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }

    protected void showToast(String msg) {
        // A toast requested while detached is dropped.
        if (activity != null) {
            ToastUtil.showToast(activity, msg);
        }
    }

    /** Receives a response whose result code is "0" (see RequestCallback). */
    protected void onDataLoaded(JSONObject json) {

    }

    /** Loads the first data again (result code "4014"). */
    protected void initData() {

    }

    protected void refreshData() {

    }
}
