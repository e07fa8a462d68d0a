/*
 * Points screen: it shows the user's point balance above a two-page pager switched by two radio
 * buttons, plus buttons that open GainPointActivity and PointShopActivity. The balance is
 * requested again on every onResume, and MyPointLoadCallback handles the response. selectedTab is
 * the shared state: radio clicks set it and move the pager, PageChangeListener handles swipes, and
 * updateRadioState makes the radios match it.
 */
package com.valrara.thin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.valrara.thin.R;
import com.valrara.thin.action.UserManager;
import com.valrara.thin.net.RequestHelper;
import com.valrara.thin.net.callback.JsonCallback;

import java.util.HashMap;
import java.util.Map;

public class MyPointActivity extends BaseFragmentActivity {

    /**
     * Index of the shown page: 0 for the left page, 1 for the right. It is also the page the pager
     * opens on.
     */
    int selectedTab = 0;// 默认显示左tab
    int lastTab = -1;

    Fragment currentFragment;
    private RadioButton leftRadio, rightRadio;
    private ViewPager viewPager;
    private androidx.fragment.app.FragmentPagerAdapter pagerAdapter;

    TextView pointsText;

    private Button missionButton;
    private Button shopButton;
    private int isStaff;

    /**
     * Created at construction, so queryPoints can use it from the first onResume.
     */
    protected JsonCallback requestCallback = new MyPointLoadCallback(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLeftImage(R.drawable.icon_back);
        pointsText = (TextView) findViewById(R.id.tv_points);

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        leftRadio = (RadioButton) findViewById(R.id.radio_left);
        leftRadio.setText("积分记录");
        rightRadio = (RadioButton) findViewById(R.id.radio_right);
        rightRadio.setText("兑换记录");

        missionButton = (Button) findViewById(R.id.btn_point_mission);
        shopButton = (Button) findViewById(R.id.btn_point_shop);

        // Clicks on both buttons, and later on both radios, are delivered to this activity, which
        // dispatches them by view id in onUnhandledClick.
        missionButton.setOnClickListener(this);
        shopButton.setOnClickListener(this);

        setupViewPager();
        isStaff = getIntent().getIntExtra("isStaff", 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, so the balance is refreshed after coming back from
        // the mission or shop screens.
        queryPoints();
    }

    @Override
    public String getActivityTitle() {
        return "我的积分";
    }

    @Override
    protected Fragment createFragment() {
        return currentFragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_point_layout;
    }

    @Override
    protected void onPreCreate() {
        finishWithoutFragment = false;
    }

    private void queryPoints() {
        Map<String, String> params = new HashMap<>();
        String token = UserManager.getToken();
        params.put("token", token);

        RequestHelper.requestJson(this, "https://api.example/api/v1/points/query_points.json", params,
                requestCallback, false);

    }

    final void updateRadioState() {
        // The null guard lets this run before onCreate has found the radios.
        if (rightRadio != null && leftRadio != null) {
            leftRadio.setChecked(selectedTab == 0);
            rightRadio.setChecked(selectedTab == 1);
        }
    }

    public void setupViewPager() {

        // The pager is moved to selectedTab before the page listener is attached, so setting the
        // initial page does not reach PageChangeListener.
        pagerAdapter = new PointPagerAdapter(this, getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(selectedTab);
        // setOnPageChangeListener is the older single-listener API and replaces any listener set
        // before.
        viewPager.setOnPageChangeListener(new PageChangeListener(this));

        leftRadio.setOnClickListener(this);
        rightRadio.setOnClickListener(this);

    }

    /**
     * A tab click does nothing when that tab is already selected. Otherwise the radios are updated
     * first and the pager follows. Swipes are handled by PageChangeListener.
     */
    @Override
    protected void onUnhandledClick(View v) {
        if (v.getId() == R.id.radio_left) {
            if (selectedTab != 0) {
                selectedTab = 0;
                updateRadioState();
                // The radios are updated even if the pager is missing.
                if (viewPager != null) {
                    viewPager.setCurrentItem(selectedTab);
                }
            }
        } else if (v.getId() == R.id.radio_right) {
            if (selectedTab != 1) {
                selectedTab = 1;
                updateRadioState();
                if (viewPager != null) {
                    viewPager.setCurrentItem(selectedTab);
                }
            }
        } else if (v.getId() == R.id.btn_point_mission) {
            Intent intent = new Intent(MyPointActivity.this, GainPointActivity.class);
            startActivity(intent);
        } else if (v.getId() == R.id.btn_point_shop) {
            Intent intent = new Intent(MyPointActivity.this, PointShopActivity.class);
            startActivity(intent);
        }
    }
}
