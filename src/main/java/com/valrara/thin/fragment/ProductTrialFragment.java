/*
 * Shows a product trial page in a WebView and drives an apply button from the user's application
 * status. initViews reads the url and product id from the arguments, builds the views, starts the
 * page load and queries the apply state when a product id and token exist. ProductWebViewClient
 * runs a script and closes the loading dialog when a page finishes, and swaps in an error view if
 * loading fails. Clicking apply either queries the product state (status -1) or opens
 * ApplyUseActivity with the stored apply fields. A result of 1 for request 100 marks the
 * application as made.
 */
package com.valrara.thin.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.valrara.thin.R;
import com.valrara.thin.action.TopicActions;
import com.valrara.thin.action.UserManager;
import com.valrara.thin.activity.ApplyUseActivity;
import com.valrara.thin.net.RequestHelper;
import com.valrara.thin.util.DialogUtils;
import com.valrara.thin.widget.CustomDialog;
import com.valrara.thin.widget.EmptyView;

import java.util.HashMap;
import java.util.Map;

/**
 * 产品试用内容
 */
public class ProductTrialFragment extends BaseTitleFragment {

	WebView webView;
	protected Dialog loadingDialog;
	Button applyButton;
	String url;
	private EmptyView emptyView;

	/**
	 * Starts at -2, which keeps the apply button disabled in setupViews unless the user has no
	 * token.
	 */
	int applyStatus = -2;
	String reportUrl;
	String applyId;
	String productId;
	String shareTitle;
	String shareDesc;
	String shareImage;

	private class ProductWebViewClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// After each page finishes, calls window.local_function.showSource with the text of
			// the page's first div, then closes the loading dialog.
			view.loadUrl("javascript:window.local_function.showSource(document.getElementsByTagName('div')[0].innerText);");
			loadingDialog.dismiss();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// Hides the page and shows the empty view with a message instead.
			view.setVisibility(View.INVISIBLE);
			emptyView.setVisibility(View.VISIBLE);
			emptyView.setState(EmptyView.State.NO_DATA, "找不到界面了，请点击返回");
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// Loads every link inside this same WebView and returns true, so no outside app
			// handles it.
			view.loadUrl(url);
			return true;
		}
	}

	@Override
	protected void onRightClick(View button) {
		TopicActions.shareTopic(activity, "瘦啦", shareTitle, shareDesc, shareImage, "");
	}

	private void queryApplyState() {
		// Needs both a product id and a login token; without either, no request is sent.
		if (TextUtils.isEmpty(productId) || TextUtils.isEmpty(UserManager.getToken())) {
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", UserManager.getToken());
		params.put("product_id", productId);
		RequestHelper.requestJson(activity, "https://api.slimapp.example/thin/api/v1/product/query_apply_state", params, new TrialProductResponseHandler(ProductTrialFragment.this), false);

	}

	@Override
	protected void onLeftClick(View button) {
		getActivity().finish();
	}

	/**
	 * 查询产品状态
	 */
	private void queryProductState() {
		Map<String, String> params = new HashMap<String, String>();
		// Sends nothing when the user has no token.
		if (!TextUtils.isEmpty(UserManager.getToken())) {
			params.put("token", UserManager.getToken());
			RequestHelper.requestJson(activity, "https://api.slimapp.example/thin/api/v1/product/query_state", params, new ApplyStatusCallback(ProductTrialFragment.this), false);
		}
	}

	public static ProductTrialFragment newInstance(String id, String url) {
		ProductTrialFragment fragment = new ProductTrialFragment();

		Bundle args = new Bundle();
		args.putString("url", url);
		// initViews reads these two keys back, as url and productId.
		args.putString("id", id);

		fragment.setArguments(args);
		return fragment;
	}

	@SuppressLint("JavaScriptInterface")
	private void setupViews(View view) {
		applyButton = ((Button) view.findViewById(R.id.apply_button));
		applyButton.setOnClickListener(this);
		webView = (WebView) view.findViewById(R.id.webView);
		emptyView = (EmptyView) view.findViewById(R.id.default_load_view);

		webView.requestFocus();
		setTitle("产品试用");
		setLeftImage(R.drawable.icon_back);
		setRightImage(R.drawable.icon_share_new);
		// webSettings
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setUseWideViewPort(true);
		settings.setSupportZoom(true);
		settings.setUseWideViewPort(true);

		settings.setLoadWithOverviewMode(true);
		settings.setDomStorageEnabled(true);
		webView.setWebViewClient(new ProductWebViewClient());
		// loadUrl returns before the page loads, and the client callbacks run later on the UI
		// thread, so loadingDialog is set before onPageFinished dismisses it.
		webView.loadUrl(url);

		loadingDialog = DialogUtils.showProgressDialog(R.string.x_list_header_hint_loading, activity);
		loadingDialog.setCancelable(true);

		loadingDialog.show();
		// The last matching rule wins: a logged-in user with status -2 gets a disabled button, and
		// a user with no token gets an enabled one whatever the status.
		applyButton.setEnabled(true); // 默认可用
		if (applyStatus == -2) {
			applyButton.setEnabled(false);
		}
		if (TextUtils.isEmpty(UserManager.getToken())) {
			applyButton.setEnabled(true);
		}
	}

	@Override
	protected void onOtherClick(View view) {
		switch (view.getId()) {
		case R.id.apply_button:
			// Status -1 triggers a product-state query; any other value opens ApplyUseActivity
			// with type 2 and the stored apply id, status, report url and product id.
			if (applyStatus == -1) {
				queryProductState();
			} else {

				activity.startActivity(new Intent(activity, ApplyUseActivity.class).putExtra("type", 2).putExtra("apply_id", applyId).putExtra("apply_status", applyStatus)
						.putExtra("report_url", reportUrl).putExtra("product_id", productId));
			}
			break;
		}
	}

	final void showPendingDialog() {
		CustomDialog.Builder builder = new CustomDialog.Builder(activity);
		builder.setMessage("您上一次申请还在审核中");
		builder.setPositiveButton("确定");
		builder.setOnClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();

	}

	@Override
	protected void initViews(LayoutInflater layoutInflater, View view) {
		url = getArguments().getString("url");
		// The "id" argument is the product id, used by queryApplyState and the apply screen.
		productId = getArguments().getString("id");
		setupViews(view);
		// setupViews must run first, because the query's response handling may touch the button
		// and dialog it creates.
		queryApplyState();
	}

	void showFillReportDialog(final String applyId, final int applyStatus, final String productId) {
		CustomDialog.Builder builder = new CustomDialog.Builder(activity);
		builder.setMessage("您上一次申请还没有填写试用报告");
		builder.setNegativeButton("放弃").setPositiveButton("现在填写");
		builder.setOnClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// -1 equals DialogInterface.BUTTON_POSITIVE ("现在填写"). The report screen opens only
				// when applyId is non-empty, but the activity finishes either way; "放弃" only
				// closes the dialog.
				if (-1 == which) {
					if (!TextUtils.isEmpty(applyId)) {
						activity.startActivity(new Intent(activity, ApplyUseActivity.class).putExtra("type", 2).putExtra("apply_id", applyId)
								.putExtra("apply_status", applyStatus).putExtra("report_url", reportUrl).putExtra("product_id", productId));

					}
					activity.finish();
				}
			}
		});
		builder.create().show();
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_introduce_layout;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 100 with result code 1 means the application went through; status 0 enables
		// the button with the progress text.
		if (100 == requestCode && resultCode == 1) {
			// 申请成功 设置按钮状态
			applyStatus = 0;
			applyButton.setEnabled(true);
			applyButton.setText("已完成申请，点击查看进度");
		}
	}

}
