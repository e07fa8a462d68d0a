/*
 * Shows one advisor's details and lets the user apply to bind to them or release the binding.
 * onCreate takes the advisor id from the id extra, prepares an image loader on the app cache and
 * starts a remote query of the advisor. It also fills the name, store and description from the
 * local Staff table. The bind button acts on bindStatus, which is set outside this file, and while
 * releasePending is true a second release request is refused.
 */
package com.valrara.thin.activity;

import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrara.thin.R;
import com.valrara.thin.ThinApp;
import com.valrara.thin.action.UserManager;
import com.valrara.thin.config.PathConfig;
import com.valrara.thin.net.RequestHelper;
import com.valrara.thin.provider.ThinContract;
import com.valrara.thin.util.CommonUtils;
import com.valrara.thin.util.DialogUtils;
import com.valrara.thin.util.ToastUtil;
import com.valrara.thin.util.image.ImageLoader;

import java.util.HashMap;
import java.util.Map;

/**
 * 顾问详情
 */
public class UserDetailActivity extends BaseActivity {
	private TextView nameView;
	private TextView storeView;
	private TextView descriptionView;

	private String staffId;
	private ImageView avatarView;

	Button confirmButton;

	private ImageLoader imageLoader;
	/**
	 * Twice the head_icon_bigger_width dimension in pixels, used as both the target width and the
	 * target height of the avatar.
	 */
	private int headIconSize;
	/**
	 * Read as an int by the button: 0 means a request is pending, 1 means the user may apply, 2
	 * means the user is bound and may release.
	 */
	String bindStatus;
	boolean releasePending = false;

	/**
	 * 查询顾问信息
	 *
	 * @param id 顾问id
	 */
	private void loadAdvisorInfo(String id) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("advisor_id", id);
		// The token is sent only for a logged-in user, so guests can still query; the reply goes
		// to AdvisorBindingCallback.
		if (CommonUtils.isLoggedIn()) {
			params.put("token", UserManager.getToken());
		}
		String url = "https://api.example/thin/api/v1/advisor/query_advisor_info.json";
		RequestHelper.requestJson(this, url, params, new AdvisorBindingCallback(this), true);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLeftImage(R.drawable.icon_back);

		staffId = getIntent().getStringExtra("id");
		confirmButton = (Button) findViewById(R.id.btn_ok);

		avatarView = (ImageView) findViewById(R.id.iv_header);

		imageLoader = new ImageLoader(this);
		imageLoader.setImageCache(((ThinApp) getApplicationContext()).getCache());
		imageLoader.setFadeIn(false);
		headIconSize = getResources()
				.getDimensionPixelOffset(R.dimen.head_icon_bigger_width) * 2;

		loadAdvisorInfo(staffId);
		// The local fields are filled from the database while the remote query is still pending.
		loadLocalStaffInfo();
	}

	@Override
	public int getLayoutId() {
		return R.layout.staff_detail_layout;
	}

	@Override
	public String getTitleText() {
		return "顾问详情";
	}

	public void loadHeaderImage(String iconUrl) {
		if (imageLoader != null && avatarView != null) {
			// The placeholder is set first, so an empty URL or the literal text null still leaves
			// a default avatar. Otherwise the image is fetched and stored under picDir by its file
			// name.
			avatarView.setImageResource(R.drawable.default_header_consultant);
			if (!TextUtils.isEmpty(iconUrl) && !iconUrl.equals("null")) {
				String filePath = PathConfig.picDir + CommonUtils.getFileName(iconUrl);
				imageLoader.loadImage(iconUrl, avatarView, headIconSize,
						headIconSize, filePath, 3);
			}
		}
	}

	/**
	 * 读取顾问信息
	 */
	final void loadLocalStaffInfo() {
		Cursor cursor = null;
		try {
			cursor = getContentResolver().query(ThinContract.Staff.contentUri, null, "staff_id=?",
							new String[] {staffId}, null);
			// With no row for this staff_id, nothing is filled in and the button gets no click
			// listener, so it stays inert.
			if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
				nameView = (TextView) findViewById(R.id.tv_name);
				nameView.setText(cursor.getString(cursor.getColumnIndex("name")));
				storeView = (TextView) findViewById(R.id.tv_store);
				storeView.setText(cursor.getString(cursor.getColumnIndex("store_name")));
				descriptionView = (TextView) findViewById(R.id.tv_description);
				String desc = cursor.getString(cursor.getColumnIndex("description"));
				// An empty or null description shows the placeholder text for none.
				if (TextUtils.isEmpty(desc)) {
					descriptionView.setText("暂无");
				} else {
					descriptionView.setText(desc);
				}

				// 解绑或者绑定操作
				confirmButton.setOnClickListener(v -> {
					Map<String, String> params = new HashMap<String, String>();
					params.put("advisor_id", staffId);
					// Unlike the info query, the bind and release requests always carry the token.
					params.put("token", UserManager.getToken());
					switch (CommonUtils.toInt(bindStatus)) {
						case 0:// 正在申请
							ToastUtil.showToast(this, "正在申请，请稍后！");
							break;
						case 2:// 解除绑定
							// A confirmed release sets releasePending before sending the request
							// and a cancel clears it; a click while it is set only shows a wait
							// toast.
							if (!releasePending) {
								DialogUtils.showConfirmDialog(this, null, "真的要解除绑定吗？她将不能为您服务了哦！", "确定", "取消", (dialog, which) -> {
									if (which == DialogInterface.BUTTON_POSITIVE) {
										releasePending = true;
										String url = "https://api.example/thin/api/v1/advisor/release_advisor.json";
										RequestHelper.requestJson(this, url, params, new UserDetailUnbindCallback(this), false);
										dialog.dismiss();
									} else {
										dialog.dismiss();
										releasePending = false;
									}
								});
							} else {
								ToastUtil.showToast(this, "正在解绑请稍后！");
							}

							break;
						case 1:// 立即申请
							DialogUtils.showConfirmDialog(this, null, "绑定成功后，为确保减肥效果，您的各项信息将会被顾问查看！", "继续绑定", "取消", (dialog, which) -> {
								if (which == DialogInterface.BUTTON_POSITIVE) {
									String url = "https://api.example/thin/api/v1/advisor/apply_advisor.json";
									RequestHelper.requestJson(this, url, params, new UserDetailBindCallback(this), false);
									dialog.dismiss();
								} else {
									dialog.dismiss();
								}
							});
							break;
						// Any other status value makes the click do nothing.
						default:
							break;
					}
				});

			}
		} catch (Exception e) {
			// Any exception, for instance from a missing column, is only printed; the finally
			// block still closes the cursor.
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

}
