/*
 * Shows two mission pages in a ViewPager, switched by two radio buttons. selectedTab holds the
 * current index: a button click sets it, updateTabButtons copies it into the checked states, and
 * the pager is moved to match. MissionPagerAdapter supplies the pages, so createFragment returns
 * null. Both buttons and the left action image get this activity as their click listener in
 * onCreate, before initViewPager runs. Clicks are handled in onUnhandledClick, where the view with
 * id iv_back closes the activity.
 */
package com.valrara.thin.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.valrara.thin.R;

public class MissionActivity extends BaseFragmentActivity {
    Fragment primaryFragment;
    private androidx.fragment.app.FragmentPagerAdapter pagerAdapter;
    private RadioButton leftButton;
    private RadioButton rightButton;
    private ViewPager viewPager;
    int selectedTab = 0;
    int primaryPosition = -1;

    @Override
    protected Fragment createFragment() {
        return null;
    }

    @Override
    protected void onPreCreate() {
        finishWithoutFragment = false;
    }

    @Override
    protected void onUnhandledClick(View v) {
        // Each tab case acts only when the clicked tab differs from selectedTab, so repeated
        // clicks leave the pager alone.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.radio_left:
                if (this.selectedTab != 0) {
                    this.selectedTab = 0;
                    updateTabButtons();
                    // The null check lets a click before the pager is found update the buttons
                    // only.
                    if (this.viewPager != null) {
                        this.viewPager.setCurrentItem(this.selectedTab);
                    }
                }
                break;
            case R.id.radio_right:
                if (this.selectedTab != 1) {
                    this.selectedTab = 1;
                    updateTabButtons();
                    if (this.viewPager != null) {
                        this.viewPager.setCurrentItem(this.selectedTab);
                    }
                }
                break;
        }
    }

    @Override
    public String getActivityTitle() {
        // No title text is supplied for this screen.
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_mission_layout;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.viewPager = (ViewPager) findViewById(R.id.viewPager);
        this.leftButton = (RadioButton) findViewById(R.id.radio_left);
        this.rightButton = (RadioButton) findViewById(R.id.radio_right);
        // The left action image is routed to this activity's click handling along with the two
        // tabs.
        findViewById(R.id.action_image_left).setOnClickListener(this);
        this.leftButton.setOnClickListener(this);
        this.rightButton.setOnClickListener(this);
        initViewPager();
    }

    /**
     * Returns without change if either button is missing; otherwise checks only the button whose
     * index equals selectedTab.
     */
    final void updateTabButtons() {
        if (this.leftButton == null) return;

        if (this.rightButton == null) return;

        this.leftButton.setChecked(this.selectedTab == 0);
        this.rightButton.setChecked(this.selectedTab == 1);
    }

    public void initViewPager() {
        this.pagerAdapter = new MissionPagerAdapter(this, getSupportFragmentManager());
        this.viewPager.setAdapter(this.pagerAdapter);
        // Starts on selectedTab, which is 0 on a fresh start.
        this.viewPager.setCurrentItem(this.selectedTab);
        // The page listener receives this activity, so swipes can be reported back to it.
        this.viewPager.setOnPageChangeListener(new MissionPageListener(this));
    }
}
