/*
 * Shows the master user's family accounts in a three-column grid and lets the user switch to them,
 * add one or delete one. The cursor loader returns users with the master's phone, plus a blank
 * placeholder row with user_id -1. A FamilyAdapter wrapped in a GridCursorAdapter renders the rows
 * and reports taps to onItemClick. The edit flag, toggled by the title's right button and pushed
 * to the adapter as delete mode, decides whether a tap deletes a sub-account or switches to it. A
 * completed switch saves the login, sets the active user and brings MainActivity to the top.
 */
package com.valrara.thin.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import androidx.cursoradapter.widget.CursorAdapter;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.valrara.thin.R;
import com.valrara.thin.ThinApp;
import com.valrara.thin.action.UserManager;
import com.valrara.thin.activity.MainActivity;
import com.valrara.thin.activity.RegisterActivity;
import com.valrara.thin.adapter.FamilyAdapter;
import com.valrara.thin.adapter.GridCursorAdapter;
import com.valrara.thin.config.PrefsHelper;
import com.valrara.thin.net.RequestHelper;
import com.valrara.thin.provider.ThinContract;
import com.valrara.thin.util.NetworkUtils;
import com.valrara.thin.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 家庭帐号列表
 */
public class FamilyAccountFragment extends BaseListFragment implements GridCursorAdapter.OnGridClickListener {
	private View footerView;
	/**
	 * True while the grid is in delete mode; it starts false and flips on each right-button click.
	 */
	private boolean editMode = false;
	/**
	 * Kept from createAdapter so onRightClick can change its delete mode; the list's own adapter
	 * is the grid wrapper, not this one.
	 */
	private FamilyAdapter accountAdapter;

	@Override
	protected void initViews2(LayoutInflater inflater, View view) {
		// 去掉listView分割线
		listView.setDividerHeight(0);
		listView.setDivider(null);
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);
		listView.setSelector(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
		// The footer holds the add-account entry, and this fragment is its click listener.
		footerView = inflater.inflate(R.layout.fragment_family_footer_layout, null);
		footerView.findViewById(R.id.family_head_layout).setOnClickListener(this);
		listView.addFooterView(footerView);
		setLeftImage(R.drawable.icon_back);
		// Only a master user is given the edit label, so sub-account sessions are not offered
		// delete mode.
		if(UserManager.getMasterUser().master) {
			setRightText("编辑");
		}
		setTitle("家庭帐号");
	}

	@Override
	protected void onOtherClick(View view) {
		// Adding a visitor account needs the network, so the register screen opens only when a
		// connection is available.
		if(NetworkUtils.isNetworkAvailable(getContext())) {
			startActivity(new Intent(activity, RegisterActivity.class).putExtra("visitor", true));
		} else {
			ToastUtil.showToast(activity, "网络异常，请检查网络或稍后重试！");
		}
	}

	@Override
	protected void onRightClick(View view) {
		editMode = !editMode;
		setRightText(editMode ? "完成" : "编辑");
		if(accountAdapter != null) {
			accountAdapter.setDeleteMode(editMode);
			// Notifies the grid wrapper so that every cell redraws with the new delete mode.
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected Loader<Cursor> createCursorLoader(int i, Bundle bundle) {
		// Selects rows whose phone equals the master's phone, plus the user_id -1 row that
		// onItemClick treats as the blank add slot. "is_master DESC" puts the master (1) first,
		// sub-accounts (0) next and the blank row (-1) last. The limit appended to the sort order
		// caps the result at 100 rows.
		return new CursorLoader(activity, ThinContract.User.contentUri, null,
				"phone=? OR user_id=-1",
				new String[]{UserManager.getMasterUser().phone}, "is_master DESC limit 100");
	}

	@Override
	protected void bindData(int i, Cursor cursor) {

	}

	/**
	 * Clears the bound flag, saves the master phone with the chosen child id as the login, makes
	 * that user active, and clears any activities above MainActivity.
	 */
	void switchAccount(String childId, final boolean islogin) {
		ThinApp.fenvatiaUserBound = false;
		PrefsHelper.saveLogin(activity, UserManager.getMasterUser().phone, childId);
		UserManager.setActiveUser(childId, islogin);
		Intent i = new Intent(activity, MainActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		ToastUtil.showMessage(activity, "切换成功");
	}

	@Override
	protected void requestData() {

	}

	@Override
	protected boolean handleResponse(JSONObject response) {
		return false;
	}

	@Override
	public void onItemClick(View view, Cursor cursor) {
		String userId = cursor.getString(cursor.getColumnIndex("user_id"));
		// A tap on the currently active account is rejected in both modes, with a message that it
		// can't be deleted.
		if(!TextUtils.equals(UserManager.getActiveUser().userId, userId)) {
			if(editMode) {
				int isMaster = cursor.getInt(cursor.getColumnIndex("is_master"));//0副帐号 1主帐号 -1空白
				// Only sub-accounts (0) can be deleted; in edit mode, taps on the master or the
				// blank row do nothing.
				if(isMaster == 0) {
					Map<String, String> params = new HashMap<String, String>();
					params.put("token", UserManager.getToken());
					params.put("sub_user_id", userId);
					RequestHelper.requestJson(activity, "https://api.weightapp.example/thin/api/v1/user/delete_sub_user.json", params,
							new DeleteFamilyAccountCallback(this), true);
				}
			} else {
				// 切换帐号
				int isMaster = cursor.getInt(cursor.getColumnIndex("is_master"));//0副帐号 1主帐号 -1空白
				if(isMaster == -1) {// 如果点击的是空白帐号，则跳转到注册页面
					startActivity(new Intent(activity, RegisterActivity.class).putExtra("isFromFamily",true));
				} else if(isMaster == 1) {
					// The master account switches locally with no server call. Sub-accounts go
					// through the switch request, whose reply is handled by SwitchAccountCallback.
					switchAccount(userId, true);
				} else {
					Map<String, String> params = new HashMap<String, String>();
					params.put("token", UserManager.getToken());
					params.put("sub_user_id", userId);
					RequestHelper.requestJson(activity, "https://api.weightapp.example/thin/api/v1/user/switch_sub_user.json", params,
							new SwitchAccountCallback(this), true);
				}
			}
		} else {
			ToastUtil.showMessage(activity, "选中帐号不能删除，换个试试吧!");
		}
	}

	@Override
	protected CursorAdapter createAdapter(int viewType) {
		// Both adapters start with no cursor. The new FamilyAdapter takes the current edit mode,
		// so a rebuilt grid keeps delete mode.
		accountAdapter = new FamilyAdapter(activity, null);
		accountAdapter.setDeleteMode(editMode);
		// Groups item cells into rows of three; taps on cells come back to onItemClick through
		// this fragment.
		GridCursorAdapter gridCursorAdapter = new GridCursorAdapter<>(activity, null, 3,
				accountAdapter);
		gridCursorAdapter.setOnGridClickListener(this);
		return gridCursorAdapter;
	}

	@Override
	protected void onNoData() {
		showEmptyView("没有内容");
	}

	public static BaseListFragment newInstance() {
		// The id 9 also serves as the fragment tag, in its string form "9".
		int fragmentId = 9;
		String tag = String.valueOf(fragmentId);
		FamilyAccountFragment fragment = new FamilyAccountFragment();
		BaseListFragment.newInstance(fragmentId,tag,R.layout.fragment_base_item_with_title_layout,fragment);
		return fragment;
	}
}
