/*
 * A "my account" screen that shows the active user's profile row, a grid of tiles that open other
 * screens, a points total and "new" badges for messages and the log. onActivityCreated starts a
 * cursor loader on the User provider table, and onCursorLoaded fills the nickname, sex icon,
 * avatar and period tile from that row. initViews finds and wires every view, sets the badges from
 * the MessageNotify table and a preference, builds the image loader and asks the server for
 * points. Click events reach onOtherClick, which picks the target activity by view id. refresh,
 * loadMore, showGuide and setShowTopView are public entry points that expect initViews to have run
 * first.
 */
package com.valrara.thin.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrara.thin.R;
import com.valrara.thin.ThinApp;
import com.valrara.thin.action.UserManager;
import com.valrara.thin.activity.DataManagerActivity;
import com.valrara.thin.activity.DiagnosisListFragmentActivity;
import com.valrara.thin.activity.DraftActivity;
import com.valrara.thin.activity.FamilyAccountActivity;
import com.valrara.thin.activity.FoodRecordActivity;
import com.valrara.thin.activity.MessageActivity;
import com.valrara.thin.activity.MissionActivity;
import com.valrara.thin.activity.MyApplyListActivity;
import com.valrara.thin.activity.MyDetailActivity;
import com.valrara.thin.activity.PeriodActivity;
import com.valrara.thin.activity.PersonDetailNewActivity;
import com.valrara.thin.activity.PointShopActivity;
import com.valrara.thin.activity.SettingsActivity;
import com.valrara.thin.config.PathConfig;
import com.valrara.thin.config.PrefsHelper;
import com.valrara.thin.provider.ThinContract;
import com.valrara.thin.util.CommonUtils;
import com.valrara.thin.util.ToastUtil;
import com.valrara.thin.util.image.ImageLoader;
import com.valrara.thin.widget.guideview.GuideRes;
import com.valrara.thin.widget.guideview.NewbieGuideManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyFragment extends LoaderListFragment implements Handler.Callback {

	private TextView nickNameView;
	private ImageView headIcon;
	/**
	 * Twice the head_icon_bigger_width dimension in pixels, used as both width and height when
	 * loading the avatar; for example, a 40 px dimension gives 80.
	 */
	private int headIconWidth;
	private ImageLoader imageLoader;
	private RelativeLayout logLayout;
	private RelativeLayout messageLayout;
	private LinearLayout applyLayout;
	private LinearLayout foodRecordLayout;
	private LinearLayout pointLayout;
	private LinearLayout menstrualPeriodLayout;
	private LinearLayout blank2Layout;
	private LinearLayout missionLayout;
	/**
	 * Package-private so it can be reached from elsewhere in the package; onResume writes the
	 * points text here.
	 */
	TextView pointView;
	private ImageView sexIcon;
	private ImageView messageNewIcon;
	/**
	 * Log-row badge, public so other classes can toggle it; loadMore null-checks it because it can
	 * be called before initViews assigns it.
	 */
	public View messageLogNew;

	/**
	 * Packs the loader id 6 and the grid layout resource into the fragment arguments; the Bundle
	 * is sized for exactly these two entries.
	 */
	public static MyFragment newInstance() {
		MyFragment fragment = new MyFragment();
		Bundle args = new Bundle(2);
		args.putInt("loaderId", 6);
		args.putInt("layoutResId", R.layout.fragment_my_grid_layout);
		fragment.setArguments(args);
		return fragment;
	}
	
	/**
	 * Returns true when MessageNotify has at least one row for the current user with is_new = 1. A
	 * failed query is only printed and yields false, and the cursor is closed in every case.
	 */
	private boolean hasNewRecord() {
		boolean hasNew = false;
		Cursor cursor = null;
		try {
			cursor = activity.getContentResolver().query(
					ThinContract.MessageNotify.contentUri, new String[] { "is_new" },
					"is_new=? AND userId=?",
					new String[] { "1", UserManager.getUserId() }, null);
			if (cursor != null && cursor.getCount() > 0) {
				hasNew = true;
			}
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		return hasNew;
	}
	
	/**
	 * Does nothing without a login token; otherwise it posts the token to the points endpoint, and
	 * the response goes to a UserPointsCallback that holds this fragment.
	 */
	public void requestData() {
		if(TextUtils.isEmpty(UserManager.getToken())){
			return;
		}
		HashMap<String, String> map = new HashMap<>();
		map.put("token", UserManager.getToken());
		com.valrara.thin.net.RequestHelper.requestJson(activity, "https://api.example/thin/api/v1/points/query_points", map, new UserPointsCallback(this), true);
	}
	
	public void loadMore(){
		if(messageLogNew != null){
			messageLogNew.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Has no null check, so it may only be called after initViews has assigned messageNewIcon.
	 */
	public void refresh(){
		messageNewIcon.setVisibility(View.VISIBLE);
	}
	
	/**
	 * The 500 ms delay lets layout finish so getLocationOnScreen returns real coordinates. The
	 * preference defaults to true and is set to false before the guide is shown, so the guide
	 * appears at most once. The y value adds the tile's screen y, its top and 100 px; for example,
	 * 600 + 40 + 100 = 740.
	 */
	public void showGuide(){
		missionLayout.postDelayed(() -> {
        	if(PrefsHelper.getBoolean(activity, "prefs_key_show_guide_279", true)){
        		int[] location = new int[2] ;
        		missionLayout.getLocationOnScreen(location);
        		final int y = location[1] + missionLayout.getTop() + 100;//高度
        		GuideRes res = new GuideRes(activity, R.drawable.icon_guide_279, null, 280, y);
        		List<GuideRes> resList = new ArrayList<>();
        		resList.add(res);
        		PrefsHelper.putBoolean(activity, "prefs_key_show_guide_279", false);
        		NewbieGuideManager manager = new NewbieGuideManager(activity, 0, resList);
        		manager.addView(missionLayout, 2).showWithListener(0, new GuideChangeListener(this));
			}
		}, 500);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initLoader();
	}

	@Override
	protected void onOtherClick(View v) {
		switch (v.getId()) {
		case R.id.person_icon:
			if(UserManager.getActiveUser().master){
				PersonDetailNewActivity.start(activity, UserManager.getUserId());
			}else{
				startActivity(new Intent(activity, MyDetailActivity.class));
			}
			break;
		case R.id.rl_edit_info:
			startActivity(new Intent(activity, MyDetailActivity.class));
			break;
		case R.id.personal_weight_data:
			startActivity(new Intent(activity, DataManagerActivity.class).putExtra("id", UserManager.getActiveUser().userId));
			break;
		case R.id.person_draft:
			startActivity(new Intent(activity, DraftActivity.class));
			break;
		case R.id.personal_family:
			startActivity(new Intent(activity, FamilyAccountActivity.class));
			break;
		case R.id.my_log:
			// The flag is cleared before the activity starts, so the badge stays hidden when
			// initViews later checks the same preference.
			if(PrefsHelper.getBoolean(activity, "prefs_default_log", false)){
				PrefsHelper.putBoolean(activity, "prefs_default_log", false);
				messageLogNew.setVisibility(View.GONE);
			}
			startActivity(new Intent(activity, DiagnosisListFragmentActivity.class).putExtra("title", "随诊日志").putExtra("id", UserManager.getUserId()));
			break;
		case R.id.my_point:
			if(!UserManager.getActiveUser().master){
				ToastUtil.showShort(activity, "请切换至主账号再进行积分操作");
				return;
			}
			startActivity(new Intent(activity, PointShopActivity.class));
			break;
		case R.id.my_message:
			// This only hides the view; the is_new rows that hasNewRecord queries are not changed
			// here.
			messageNewIcon.setVisibility(View.GONE);
			startActivity(new Intent(activity, MessageActivity.class));
			break;
		case R.id.food_record:
			if(!UserManager.getActiveUser().master){
				ToastUtil.showLong(activity, "请切换至主账号再进行记录");
				return;
			}
			startActivity(new Intent(activity, FoodRecordActivity.class));
			break;
		case R.id.ll_apply:
			startActivity(new Intent(activity, MyApplyListActivity.class));
			break;
		case R.id.person_mission:
			startActivity(new Intent(activity, MissionActivity.class));
			break;
		case R.id.personal_menstrual_period:
			startActivity(new Intent(activity, PeriodActivity.class).putExtra("isFromUser", true));
			break;
		}
	}
	
	@Override
	protected void onRightClick(View v) {
		startActivity(new Intent(activity, SettingsActivity.class));

	}

	@Override
	protected void initViews(LayoutInflater inflater, View view) {
		view.findViewById(R.id.person_icon).setOnClickListener(this);
		view.findViewById(R.id.rl_edit_info).setOnClickListener(this);
		headIcon = (ImageView) view.findViewById(R.id.person_icon);
		view.findViewById(R.id.person_draft).setOnClickListener(this);
		view.findViewById(R.id.personal_family).setOnClickListener(this);
		sexIcon = (ImageView) view.findViewById(R.id.iv_sex);
		messageNewIcon = (ImageView) view.findViewById(R.id.message_new);
		menstrualPeriodLayout = (LinearLayout) view.findViewById(R.id.personal_menstrual_period);
		blank2Layout = (LinearLayout) view.findViewById(R.id.ll_blank2);
		applyLayout = (LinearLayout) view.findViewById(R.id.ll_apply);
		applyLayout.setOnClickListener(this);
		messageLayout = (RelativeLayout) view.findViewById(R.id.my_message);
		messageLayout.setOnClickListener(this);
		view.findViewById(R.id.personal_weight_data).setOnClickListener(this);
		foodRecordLayout = (LinearLayout) view.findViewById(R.id.food_record);
		foodRecordLayout.setOnClickListener(this);
		
		logLayout = (RelativeLayout) view.findViewById(R.id.my_log);
		setRightText("设置");
		pointLayout = (LinearLayout) view.findViewById(R.id.my_point);
		missionLayout = (LinearLayout) view.findViewById(R.id.person_mission);
		missionLayout.setOnClickListener(this);
		pointLayout.setOnClickListener(this);
		logLayout.setOnClickListener(this);
		nickNameView = (TextView) view.findViewById(R.id.tv_nick_name);
		pointView = (TextView) view.findViewById(R.id.tv_point);
		messageLogNew = view.findViewById(R.id.message_log_new);

		// These badge checks must come after messageNewIcon and messageLogNew are assigned above.
		if(hasNewRecord()){
			refresh();
		}
		if(PrefsHelper.getBoolean(activity, "prefs_default_log", false)){
			messageLogNew.setVisibility(View.VISIBLE);
		}
		// The loader shares the application-wide cache from ThinApp with thumbnails off. It must
		// exist before onCursorLoaded calls loadHeadIcon, which returns early while it is null.
		imageLoader = new ImageLoader(activity);
		imageLoader.setCache(((ThinApp) activity.getApplicationContext()).getCache());
		imageLoader.setThumbnailEnabled(false);
		headIconWidth = getResources().getDimensionPixelOffset(R.dimen.head_icon_bigger_width)*2;
		setTitle("我的");
		requestData();
	}

	@Override
	protected String getTitle() {
		return "我的";
	}
	
	@Override
	protected void resetData() {
	}
	@Override
	protected androidx.loader.content.Loader<Cursor> createCursorLoader(int loaderId, Bundle args) {
		return new androidx.loader.content.CursorLoader(activity, ThinContract.User.contentUri,
				null, "user_id=?",
				new String[] { UserManager.getActiveUser().userId }, null);
	}

	@Override
	protected void onCursorLoaded(androidx.loader.content.Loader<Cursor> loader, Cursor cursor) {
		try {
			if(cursor.moveToFirst()){
				int sex = cursor.getInt(cursor.getColumnIndex("sex"));
				sexIcon.setImageResource((sex == 1) ?R.drawable.icon_grid_male: R.drawable.icon_grid_female);
				if(menstrualPeriodLayout != null){
					if(sex != 1 && UserManager.getActiveUser().master){
						menstrualPeriodLayout.setVisibility(View.VISIBLE);
						menstrualPeriodLayout.setOnClickListener(this);
						blank2Layout.setVisibility(View.GONE);
					}else {
						menstrualPeriodLayout.setVisibility(View.GONE);
						blank2Layout.setVisibility(View.VISIBLE);
					}
				}
				String nickName = cursor.getString(cursor.getColumnIndex("nick_name"));
				// A null nickname becomes empty so the optional user-id suffix is not appended to
				// the text "null".
				nickName = (TextUtils.isEmpty(nickName) ? "" : nickName);
				if(PathConfig.enabled){
					nickName = nickName + UserManager.getActiveUser().userId;
				}
				nickNameView.setText(nickName);
				loadHeadIcon(cursor.getString(cursor.getColumnIndex("head_icon")));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * First sets a default avatar chosen by the active user's gender field, not the cursor's sex
	 * column. It then loads the URL into a square of headIconWidth, with the file kept under
	 * picDir by its file name. Empty URLs and the literal string "null" keep the default.
	 */
	public void loadHeadIcon(String url) {
		if(imageLoader ==null || headIcon==null){
			return;
		}
		if(UserManager.getActiveUser().gender == 1){
			headIcon.setImageResource(R.drawable.default_header_male);
		}else {
			headIcon.setImageResource(R.drawable.default_header_female);
		}
		if(TextUtils.isEmpty(url)||url.equals("null"))
			return;
		String target = PathConfig.picDir + CommonUtils.getFileName(url);
		imageLoader.loadImage(url, headIcon, headIconWidth, headIconWidth, target, 3);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		String point = PrefsHelper.getString(activity, "prefs_user_point", "0");
		if(pointView != null){
			pointView.setText("您共有" + point + "积分！");
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}

	/**
	 * Makes the log row visible and sets its click listener; the null check covers calls made
	 * before initViews.
	 */
	public void setShowTopView(boolean ss) {
		if(logLayout!=null){
			logLayout.setVisibility(View.VISIBLE);
			logLayout.setOnClickListener(this);
		}
	}
}
