/*
 * Shows the four-step progress of a user's trial application for one product and lets the user act
 * on the current step. initViews reads the apply and product ids from the arguments, binds the
 * step views, then asks the server for the application state. ApplyStateCallback writes the
 * status, id and report details back into the package-private fields and calls refreshState, which
 * maps the status onto updateSteps. The edit button opens the report form at status 2 or the
 * published report at status 3, and a successful form result moves the screen to step 3 and
 * queries the server again.
 */
package com.valrara.thin.fragment;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrara.thin.R;
import com.valrara.thin.action.UserManager;
import com.valrara.thin.activity.ArticleDetailActivity;
import com.valrara.thin.activity.TestReportActivity;
import com.valrara.thin.net.RequestHelper;
import com.valrara.thin.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

public class ApplyProcessFragment extends BaseTitleFragment {
	private TextView stepText1;
	TextView stepText2;
	private TextView text4;
	private TextView editButton;
	private ImageView lineImage;
	private ImageView[] stepIcons;
	private LinearLayout[] stepLayouts;
	String applyId;
	private String productId;
	String reportUrl;
	String reportTitle;
	String reportImage;
	String shareUrl;
	/**
	 * Server status from 0 to 3, as read by refreshState and onOtherClick; any other value leaves
	 * the step views as they were.
	 */
	int state;

	/**
	 * Does nothing until bindViews has set the views, so a reply that arrives without bound views
	 * touches nothing. Status 1 draws step 3 and then overrides the button and end labels,
	 * replacing the text that updateSteps set.
	 */
	final void refreshState() {
		if(this.stepText1 != null && this.stepText2 != null && this.editButton != null && this.lineImage != null) {
			if(this.state == 0) {
				this.updateSteps(0);
				this.stepText1.setTextColor(this.getResources().getColor(R.color.theme_color));
				this.stepText2.setText("等待中");
			} else if(this.state == 1) {
				this.stepText2.setText("未选中");
				this.updateSteps(3);
				this.editButton.setText("无需填写");
				this.text4.setText("活动结束");
				this.stepText2.setTextColor(this.getResources().getColor(R.color.default_text_black_color));
			} else if(this.state == 2) {
				this.stepText2.setText("被选中");
				this.stepText2.setTextColor(this.getResources().getColor(R.color.default_text_black_color));
				this.updateSteps(this.state);
				this.text4.setText("完成试用");
			} else if(this.state == 3) {
				this.updateSteps(this.state);
			}
		}

	}

	/**
	 * Skipped without notice when the product id or token is empty, leaving the views as bindViews
	 * left them; the reply goes to ApplyStateCallback, which updates this fragment.
	 */
	private void requestApplyState() {
		if(!TextUtils.isEmpty(this.productId) && !TextUtils.isEmpty(UserManager.getToken())) {
			Map<String, String> params = new HashMap<>();
			params.put("token", UserManager.getToken());
			params.put("product_id", this.productId);
			RequestHelper.requestJson(this.activity, "https://api.example/thin/api/v1/product/query_apply_state", params, new ApplyStateCallback(this), false);
		}
	}

	private void bindViews(View view) {
		this.stepText1 = (TextView)view.findViewById(R.id.apply_process_text1);
		this.stepText2 = (TextView)view.findViewById(R.id.apply_process_text2);
		this.editButton = (TextView)view.findViewById(R.id.apply_process_edit);
		this.text4 = (TextView)view.findViewById(R.id.apply_text_4);
		this.editButton.setOnClickListener(this);
		this.lineImage = (ImageView)view.findViewById(R.id.apply_process_line_img);
		// The icon and layout ids come from two resource arrays in the same order, so index i of
		// each belongs to the same step; updateSteps reads four entries of each.
		TypedArray ids = this.getResources().obtainTypedArray(R.array.apply_process_img);
		int length = ids.length();
		this.stepIcons = new ImageView[length];

		for(int i = 0; i < length; ++i) {
			this.stepIcons[i] = (ImageView)view.findViewById(ids.getResourceId(i, 0));
		}

		ids.recycle();
		ids = this.getResources().obtainTypedArray(R.array.apply_process_linear);
		this.stepLayouts = new LinearLayout[ids.length()];

		for(int i = 0; i < length; ++i) {
			this.stepLayouts[i] = (LinearLayout)view.findViewById(ids.getResourceId(i, 0));
		}

		ids.recycle();
		this.stepText1.setTextColor(this.getResources().getColor(R.color.default_text_black_color));
		this.stepText2.setTextColor(this.getResources().getColor(R.color.default_text_black_color));
	}

	/**
	 * Selects the icons of every step up to and including step and highlights only that step's
	 * layout. For example, step 2 selects icons 0 to 2 and layout 2, shows a clickable "点击填写"
	 * button and switches the line image. Step 3 selects all four icons and shows "发布成功" but makes
	 * the button not clickable. Steps 0 and 1 keep the button hidden and the first line image.
	 */
	private void updateSteps(int step) {
		this.lineImage.setImageResource(R.drawable.apply_process_line);
		boolean clickable = false;

		for(int i = 0; i < 4; ++i) {
			// The button is shown again only for steps 2 and 3.
			this.editButton.setVisibility(View.GONE);
			this.stepIcons[i].setSelected(false);
			this.stepLayouts[i].setSelected(false);
			if(i <= step) {
				this.stepIcons[i].setSelected(true);
				if(step == i) {
					this.stepLayouts[i].setSelected(true);
				}
			}
		}

		if(step == 2 || step == 3) {
			this.editButton.setVisibility(View.VISIBLE);
			TextView button = this.editButton;
			String label = "点击填写";
			if(step == 3) {
				label = "发布成功";
			}

			button.setText(label);
			this.lineImage.setImageResource(R.drawable.apply_process_line2);
			if(step == 3) {
				clickable = false;
			} else {
				clickable = true;
			}

			this.editButton.setClickable(clickable);
		}

	}

	/**
	 * The second argument is not stored, so only the apply and product ids reach initViews.
	 */
	public static ApplyProcessFragment newInstance(String applyId, String unused, String productId) {
		ApplyProcessFragment fragment = new ApplyProcessFragment();
		Bundle args = new Bundle();
		args.putString("apply_id", applyId);
		args.putString("product_id", productId);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected void initViews(LayoutInflater inflater, View view) {
		this.setLeftImage(R.drawable.icon_back);
		this.setTitle("使用流程");
		// Read before requestApplyState runs, because the request is skipped without a product id.
		this.applyId = this.getArguments().getString("apply_id");
		this.productId = this.getArguments().getString("product_id");
		this.bindViews(view);
		this.requestApplyState();
	}

	@Override
	protected void onOtherClick(View view) {
		int id = view.getId();
		if(id == R.id.apply_process_edit) {
			// At status 3 this opens the report, using the URL, title and image that
			// ApplyStateCallback filled in. At status 2 it opens the report form with request code
			// 100, which onActivityResult matches. Other statuses do nothing.
			if(this.state == 3) {
				if(!TextUtils.isEmpty(this.reportUrl)) {
					this.activity.startActivity((new Intent(this.activity, ArticleDetailActivity.class)).putExtra("article_title", this.reportTitle).putExtra("url", this.reportUrl).putExtra("image", this.reportImage).putExtra("own_report", true).putExtra("share_url", this.shareUrl));
				} else {
					ToastUtil.showMessage(this.activity, "未获取到试用报告");
				}
			} else if(this.state == 2) {
				if(!TextUtils.isEmpty(this.applyId)) {
					this.startActivityForResult((new Intent(this.activity, TestReportActivity.class)).putExtra("apply_id", this.applyId).putExtra("product_id", this.productId), 100);
				} else {
					ToastUtil.showMessage(this.activity, "未获取到试用信息");
				}
			}
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 1 from the form marks the report as published: the steps move to 3 at once,
		// and the new request fetches the report details that the status 3 click needs.
		if(requestCode == 100 && resultCode == 1) {
			this.state = 3;
			this.updateSteps(this.state);
			this.requestApplyState();
		}

	}

	@Override
	protected int getLayoutResId() {
		return R.layout.fragment_apply_process_layout;
	}
}
