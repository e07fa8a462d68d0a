/*
 * Shows a person's profile header and a four-page ViewPager whose pages are mirrored by four radio
 * buttons. The person comes from the userID extra; an empty id or the signed-in user's own id
 * selects the own profile and makes the personal data row open MyDetailActivity. Every onResume
 * asks the server for the profile by customer_id, and PersonDetailResponseCallback handles the
 * answer. The static start helper picks this screen or the staff screen from the local user table.
 */
package com.valrara.thin.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.valrara.thin.R;
import com.valrara.thin.action.UserManager;
import com.valrara.thin.net.RequestHelper;
import com.valrara.thin.net.callback.JsonCallback;
import com.valrara.thin.provider.ThinContract;
import com.valrara.thin.util.image.ImageLoader;

import java.util.HashMap;
import java.util.Map;

public class PersonDetailNewActivity extends BaseFragmentActivity {
	String userId;
	private ViewPager viewPager;
	private androidx.fragment.app.FragmentPagerAdapter pagerAdapter;
	protected ImageLoader imageLoader;
	Fragment fragment;
	private RadioButton radioLeft;
	private RadioButton radioMid;
	private RadioButton radioRight;
	private RadioButton radioFour;
	ImageView personIcon;
	ImageView sexIcon;
	int headIconSize;
	TextView nickNameView;
	TextView signView;
	int lastIndex = -1;
	/**
	 * Page index 0 to 3 that keeps the radio buttons and the pager in step.
	 */
	int selectedTab = 0;
	protected JsonCallback callback = new PersonDetailResponseCallback(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.userId = this.getIntent().getStringExtra("userID");
		if (TextUtils.isEmpty(this.userId) || TextUtils.equals(this.userId, UserManager.getUserId())) {
			this.userId = UserManager.getUserId();
			this.findViewById(R.id.personal_data).setOnClickListener(this);
		}

		this.viewPager = (ViewPager) this.findViewById(R.id.viewPager);
		this.setLeftImage(R.drawable.icon_back);
		this.radioLeft = (RadioButton) this.findViewById(R.id.radio_left);
		this.radioMid = (RadioButton) this.findViewById(R.id.radio_mid);
		this.radioRight = (RadioButton) this.findViewById(R.id.radio_right);
		this.radioFour = (RadioButton) this.findViewById(R.id.radio_four);
		this.personIcon = (ImageView) this.findViewById(R.id.person_icon);
		this.sexIcon = (ImageView) this.findViewById(R.id.iv_sex);
		this.nickNameView = (TextView) this.findViewById(R.id.tv_nick_name);
		this.signView = (TextView) this.findViewById(R.id.tv_person_sign);
		this.signView.setVisibility(View.GONE);
		// Twice the big head icon width, in pixels.
		this.headIconSize = this.getResources().getDimensionPixelOffset(R.dimen.head_icon_bigger_width) * 2;
		this.initViewPager();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The profile is fetched again on every resume, including the first one after onCreate.
		this.loadUserInfo();
	}

	private void loadUserInfo() {
		String url = "http://api.example/thin/api/v1/user/query_user_info.json";
		Map<String, String> params = new HashMap();
		params.put("customer_id", this.userId);
		RequestHelper.requestJson(this, url, params, this.callback, false);
	}

	/**
	 * Checks only the button matching selectedTab; a value outside 0 to 3 leaves all four
	 * unchecked. The guard tests only the left and right buttons.
	 */
	final void updateRadioButtons() {
		if (this.radioRight != null && this.radioLeft != null) {
			this.radioLeft.setChecked(this.selectedTab == 0);
			this.radioMid.setChecked(this.selectedTab == 1);
			this.radioRight.setChecked(this.selectedTab == 2);
			this.radioFour.setChecked(this.selectedTab == 3);
		}

	}

	@Override
	protected Fragment createFragment() {
		return this.currentFragment;
	}

	public void initViewPager() {
		this.pagerAdapter = new PersonDetailPagerAdapter(this, this.getSupportFragmentManager());
		this.viewPager.setAdapter(this.pagerAdapter);
		// The pager opens on selectedTab, which is 0 at first.
		this.viewPager.setCurrentItem(this.selectedTab);
		this.viewPager.setOnPageChangeListener(new PersonDetailPageChangeListener(this));
		this.radioLeft.setOnClickListener(this);
		this.radioMid.setOnClickListener(this);
		this.radioRight.setOnClickListener(this);
		this.radioFour.setOnClickListener(this);
	}

	@Override
	protected void onPreCreate() {
		this.finishWithoutFragment = false;
	}

	/**
	 * Looks the id up in the local user table: is_staff equal to 2 opens StaffPersonDetailActivity
	 * with the stored name, and any other value opens this screen. An empty id or a missing row
	 * starts nothing, and errors are printed rather than thrown.
	 */
	public static void start(Context context, String uesrID) {
		if (!TextUtils.isEmpty(uesrID)) {
			Cursor cursor = null;

			try {
				cursor = context.getContentResolver().query(ThinContract.User.contentUri,
								new String[]{"is_staff", "name"}, "user_id =?",
								new String[]{uesrID}, (String) null);
				if (cursor != null && cursor.moveToFirst()) {
					// Columns follow the projection: 0 is is_staff and 1 is name.
					int staffID = cursor.getInt(0);
					String name = cursor.getString(1);
					if (staffID == 2) {
						context.startActivity((new Intent(context, StaffPersonDetailActivity.class)).putExtra("userID", uesrID).putExtra("name", name));
					} else {
						context.startActivity((new Intent(context, PersonDetailNewActivity.class)).putExtra("userID", uesrID));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}

			}

		}
	}

	/**
	 * Clicking the tab that is already selected does nothing; otherwise selectedTab, the radio
	 * buttons and the pager page are updated in that order. The personal data case is reached only
	 * on the own profile, where its listener is set.
	 */
	@Override
	protected void onUnhandledClick(View v) {
		switch (v.getId()) {
			case R.id.personal_data:
				this.startActivity(new Intent(this, MyDetailActivity.class));
				break;
			case R.id.radio_four:
				if (this.selectedTab != 3) {
					this.selectedTab = 3;
					this.updateRadioButtons();
					if (this.viewPager != null) {
						this.viewPager.setCurrentItem(this.selectedTab);
					}
				}
				break;
			case R.id.radio_left:
				if (this.selectedTab != 0) {
					this.selectedTab = 0;
					this.updateRadioButtons();
					if (this.viewPager != null) {
						this.viewPager.setCurrentItem(this.selectedTab);
					}
				}
				break;
			case R.id.radio_mid:
				if (this.selectedTab != 1) {
					this.selectedTab = 1;
					this.updateRadioButtons();
					if (this.viewPager != null) {
						this.viewPager.setCurrentItem(this.selectedTab);
					}
				}
				break;
			case R.id.radio_right:
				if (this.selectedTab != 2) {
					this.selectedTab = 2;
					this.updateRadioButtons();
					if (this.viewPager != null) {
						this.viewPager.setCurrentItem(this.selectedTab);
					}
				}
		}

	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_my_detail_new_layout;
	}

	@Override
	public String getActivityTitle() {
		return "我的主页";
	}
}
