/*
 * Shows two message pages in a ViewPager, switched by two radio buttons. selectedTab is the shared
 * state: a click sets it, updateTabButtons mirrors it into the buttons' checked states, and the
 * pager is moved to the same index. createFragment returns null because MessagePagerAdapter
 * supplies the pages. onCreate must look up all three views before calling initViewPager, which
 * dereferences them.
 */
package com.valrara.thin.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.valrara.thin.R;

public class MessageActivity extends BaseFragmentActivity{


    private androidx.fragment.app.FragmentPagerAdapter pagerAdapter;
    private RadioButton leftButton;
    private RadioButton rightButton;
    private ViewPager viewPager;
    /**
     * Tab index: 0 is the left button and 1 is the right; this class sets no other value.
     */
    int selectedTab = 0;
    int previousTab = -1;

    @Override
    protected Fragment createFragment() {
        return null;
    }

    @Override
    protected void onPreCreate() {
        finishWithoutFragment = false;
    }

    @Override
    public String getActivityTitle() {
        return "消息通知";
    }

    @Override
    protected void onUnhandledClick(View v) {
        // A click on the tab that is already selected does nothing, so the pager is not reset to
        // the same page.
        if (v.getId() == R.id.radio_left) {
            if (this.selectedTab != 0) {
                this.selectedTab = 0;
                updateTabButtons();
                // The null check lets clicks arriving before the pager is found update only the
                // buttons.
                if (this.viewPager != null) {
                    this.viewPager.setCurrentItem(this.selectedTab);
                }
            }
        } else if (v.getId() == R.id.radio_right && this.selectedTab != 1) {
            this.selectedTab = 1;
            updateTabButtons();
            if (this.viewPager != null) {
                this.viewPager.setCurrentItem(this.selectedTab);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_message_layout;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLeftImage(R.drawable.icon_back);
        this.viewPager = (ViewPager) findViewById(R.id.viewPager);
        this.leftButton = (RadioButton) findViewById(R.id.radio_left);
        // The left tab's label is set here in code rather than taken from the layout.
        leftButton.setText("资讯消息");
        this.rightButton = (RadioButton) findViewById(R.id.radio_right);
        initViewPager();
    }

    /**
     * Returns without change if either button is missing; otherwise exactly one button is checked,
     * e.g. selectedTab 1 checks the right button and unchecks the left.
     */
    final void updateTabButtons() {
        if (rightButton == null) return;
        if (leftButton == null) return;
        leftButton.setChecked(selectedTab == 0);
        rightButton.setChecked(selectedTab == 1);
    }

    public void initViewPager() {
        this.pagerAdapter = new MessagePagerAdapter(this, getSupportFragmentManager());
        this.viewPager.setAdapter(this.pagerAdapter);
        // Opens on selectedTab, which is 0 on a fresh start.
        this.viewPager.setCurrentItem(this.selectedTab);
        // The listener is given this activity, so page swipes are reported back to it.
        this.viewPager.setOnPageChangeListener(new MessagePageChangeListener(this));
        ((leftButton)).setOnClickListener(this);
        ((rightButton)).setOnClickListener(this);
    }
}
