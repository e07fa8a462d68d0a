/*
 * Shows a user's profile screen. The static start method looks the user up in the local user table
 * and routes staff accounts to a separate screen. onCreate works out whose profile this is, binds
 * the header views, sets up a three-tab pager driven by the radio buttons, and requests the
 * sign-in list, while user info is requested again on every onResume. Both network responses go to
 * callback objects built with this activity. The userId field is set once in onCreate and feeds
 * each request, the group query and the signed-group link, and currentTab is the index the radio
 * buttons and pager are kept in line with.
 */
package com.valrara.thin.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrara.thin.R;
import com.valrara.thin.adapter.GroupAdapter;
import com.valrara.thin.util.callback.RequestCallback;
import com.valrara.thin.net.HttpHelper;
import com.valrara.thin.net.listener.JsonResponseListener;
import com.valrara.thin.user.UserAccount;
import com.valrara.thin.provider.contract.GroupTable;
import com.valrara.thin.provider.contract.UserTable;

import java.util.HashMap;
import java.util.Map;

public class PersonDetailActivity extends BaseFragmentActivity {

    ImageView avatarView, vipView, sexView;
    TextView nickNameView, signView;
    int iconSize;
    private GridView groupGrid;
    private RelativeLayout myGroupLayout;
    android.support.v4.widget.d groupAdapter;
    String userId;
    protected RequestCallback callbackHelper;
    private ViewPager viewPager;
    private android.support.v4.app.t pagerAdapter;
    Fragment currentFragment;
    private RadioButton radioLeft;
    private RadioButton radioMid;
    private RadioButton radioRight;
    int lastTab = -1;
    /**
     * The pager opens on the first tab; onViewClick only ever sets this to 0, 1 or 2.
     */
    int currentTab = 0;
    private TextView tagView;

    /**
     * Built at construction time, so both callbacks exist before onCreate or onResume issue any
     * request.
     */
    protected JsonResponseListener userInfoCallback = new UserInfoCallback(this);
    protected JsonResponseListener signInCallback = new SignInCallback(this);

    @Override
    public String getTitleText() {
        return "我";
    }

    /**
     * Opens the staff detail page for staff users, otherwise the regular person detail page.
     */
    public static void start(Context context, String userId) {
        // A null or empty id starts nothing, and so does an id with no row in the local user
        // table, because moveToFirst then returns false.
        if (!TextUtils.isEmpty(userId)) {
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(UserTable.CONTENT_URI,
                        new String[]{"is_staff", "name"}, "user_id =?", new String[]{userId}, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int isStaff = cursor.getInt(0);
                    String name = cursor.getString(1);
                    // An is_staff value of 2 selects the staff screen, which also receives the
                    // stored name; any other value, such as 0 or 1, opens this activity with only
                    // the id.
                    if (isStaff == 2) {
                        context.startActivity(new Intent(context, StaffPersonDetailActivity.class).putExtra("userID", userId).putExtra("name", name));
                    } else {
                        context.startActivity(new Intent(context, PersonDetailActivity.class).putExtra("userID", userId));
                    }
                }
            } catch (Exception e) {
                // A failed query is only logged and no screen opens.
                e.printStackTrace();
            } finally {
                // The cursor is closed on every path, including after startActivity has been
                // called.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        userId = intent.getStringExtra("userID");
        tagView = (TextView) findViewById(R.id.tv_tag);
        // A missing id or the signed-in user's own id means this is the own profile: userId is set
        // to the account id and only then does the personal data row become clickable.
        if (TextUtils.isEmpty(userId) || TextUtils.equals(userId, UserAccount.getUserId())) {
            userId = UserAccount.getUserId();
            findViewById(R.id.personal_data).setOnClickListener(this);
        } else {
            // For someone else's profile only the label of the group section changes.
            tagView.setText("TA打过卡的小组");
        }
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        findViewById(R.id.iv_arrow).setOnClickListener(this);
        setBackIcon(R.drawable.icon_back);
        radioLeft = (RadioButton) findViewById(R.id.radio_left);
        radioMid = (RadioButton) findViewById(R.id.radio_mid);
        radioRight = (RadioButton) findViewById(R.id.radio_right);
        avatarView = (ImageView) findViewById(R.id.person_icon);
        vipView = (ImageView) findViewById(R.id.icon_vip);
        sexView = (ImageView) findViewById(R.id.iv_sex);
        nickNameView = (TextView) findViewById(R.id.tv_nick_name);
        signView = (TextView) findViewById(R.id.tv_person_sign);
        // Twice the bigger head icon width in pixels; for example, a 40px dimension gives 80.
        iconSize = getResources().getDimensionPixelOffset(R.dimen.head_icon_bigger_width) * 2;
        groupGrid = (GridView) findViewById(R.id.community_grid_group);
        myGroupLayout=(RelativeLayout) findViewById(R.id.my_group);
        groupGrid.setOnItemClickListener(new GroupItemClickListener(PersonDetailActivity.this));
        // The adapter starts with no cursor; loadGroupList is where a cursor is handed to it.
        groupAdapter = new GroupAdapter(this, null);
        groupGrid.setAdapter(groupAdapter);
        // setAdapter uses viewPager and the three radio buttons, so it must run after they are
        // looked up above.
        setAdapter();
        // The sign-in list is fetched once per creation, unlike user info, which onResume fetches
        // again.
        loadSignInList();
    }

    private void loadUserInfo() {
        Map<String, String> params = new HashMap<>();
        params.put("token", UserAccount.getToken());
        // The viewed user goes out as customer_id here, while the sign-in request names it
        // user_id.
        params.put("customer_id", userId);
        HttpHelper.request(this, "https://api.fitdemo.example/thin/api/v1/user/query_user_info.json", params, userInfoCallback, false);
    }

    private void loadSignInList() {
        Map<String, String> params = new HashMap<>();
        params.put("token", UserAccount.getToken());
        params.put("user_id", userId);
        // Only page 1 with size 20 is requested; nothing here asks for a later page.
        params.put("page", "1");
        params.put("size", "20");
        HttpHelper.request(this, "https://api.fitdemo.example/thin/api/v1/signin/list_user_signin.json", params, signInCallback, false);
    }

    final void loadGroupList() {
        Cursor cursor = null;
        try {
            // The selection value is "3" followed by the user id, so user 42 matches
            // group_is_recommond "342". The sort order string also carries "limit 4" after the
            // ascending _ID order.
            cursor = getContentResolver().query(GroupTable.CONTENT_URI, null,
                    "group_is_recommond=? ", new String[]{"3" + userId},
                    "_ID ASC limit 4");
            // A non-empty cursor is handed to the adapter and left open here; a null or empty
            // result closes whatever exists and hides the whole group section.
            if (cursor != null && cursor.getCount() > 0) {
                groupAdapter.a(cursor);
            } else {
                if (cursor != null) {
                    cursor.close();
                }
            	if (myGroupLayout != null) {
					myGroupLayout.setVisibility(View.GONE);
				}
            }
        } catch (Exception e) {
            // On failure the cursor is closed and the section's visibility is left unchanged.
            e.printStackTrace();
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first one right after onCreate, so the header is
        // refreshed each time the screen comes back to the foreground.
        loadUserInfo();
    }

    @Override
    protected void resetLoadingFlag() {
        loading = false;
    }

    @Override
    protected Fragment createFragment() {
        return fragment;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_my_detail_layout;
    }

    public void setAdapter() {
        // A fresh pager adapter over the support fragment manager, opened on currentTab.
        pagerAdapter = new DetailPagerAdapter(PersonDetailActivity.this, getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(currentTab);
        viewPager.setOnPageChangeListener(new PageChangeListener(this));
        radioLeft.setOnClickListener(this);
        radioMid.setOnClickListener(this);
        radioRight.setOnClickListener(this);
    }

    @Override
    protected void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.personal_data:
                startActivity(new Intent(this, MyDetailActivity.class));
                break;
            case R.id.iv_arrow:
                // Passes the viewed userId on under the same extra key that start uses.
                startActivity(new Intent(this, MySignedGroupActivity.class).putExtra("userID", userId));
                break;
            case R.id.radio_left:
                // Clicking the tab already shown does nothing; otherwise the index, the radio
                // states and the pager page all change together.
                if (currentTab != 0) {
                    currentTab = 0;
                    updateTabs();
                    if (viewPager != null) {
                        viewPager.setCurrentItem(currentTab);
                    }
                }
                break;
            case R.id.radio_mid:
                if (currentTab != 1) {
                    currentTab = 1;
                    updateTabs();
                    if (viewPager != null) {
                        viewPager.setCurrentItem(currentTab);
                    }
                }
                break;
            case R.id.radio_right:
                if (currentTab != 2) {
                    currentTab = 2;
                    updateTabs();
                    if (viewPager != null) {
                        viewPager.setCurrentItem(currentTab);
                    }
                }
                break;
        }
    }

    final void updateTabs() {
        if (radioRight != null && radioLeft != null) {
            // Exactly one button ends up checked for a currentTab of 0, 1 or 2.
            radioLeft.setChecked(currentTab == 0);
            radioMid.setChecked(currentTab == 1);
            radioRight.setChecked(currentTab == 2);
        }
    }
}
