/*
 * Processes the trial-application response for the owning fragment. On result code "0" it copies
 * the application status, id and report URL, plus the trial product's link and share fields, into
 * the fragment and loads the product page in its web view. It then sets the apply button's enabled
 * state and label. Any other code, or a failed request, leaves the fragment unchanged.
 */
package com.valrara.thin.fragment;

import android.text.TextUtils;

import com.valrara.thin.net.callback.JsonCallback;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 试用产品申请信息返回的消息处理类
 */
class TrialProductResponseHandler implements JsonCallback {
    final ProductTrialFragment owner;

    TrialProductResponseHandler(ProductTrialFragment owner) {
        this.owner = owner;

    }

    @Override
    public void onFail(String errorMsg) {
    }

    @Override
    public void onResponse(JSONObject json, Map<String, String> headers) {
        JSONObject result = json.optJSONObject("result");
        String status = result != null ? result.optString("code") : "";
        if (TextUtils.equals(status, "0")) {
            JSONObject data = json.optJSONObject("data");
            if (data != null && data.length() > 0) {
                // An absent status defaults to -1, which later selects the "我要申请" label.
                owner.applyStatus = data.optInt("status", -1);
                owner.applyId = data.optString("id");
                owner.reportUrl = data.optString("report_url");
                try {
                    // getJSONObject throws if trial_product is missing or is not an object. The
                    // exception is caught below, so the fields set above are kept and the product
                    // fields keep their old values.
                    JSONObject trial_product = data.getJSONObject("trial_product");

                    if (trial_product != null && trial_product.length() > 0) {
                        owner.url = trial_product.optString("url");
                        owner.shareTitle = trial_product.optString("product_name");
                        owner.shareImage = trial_product.optString("product_pic");

                        owner.shareDesc = owner.url + "?share_state=1";
                        if (owner.webView != null) {
                            owner.webView.loadUrl(owner.url);

                        }
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            // This runs even when data is empty, so the button then reflects whatever applyStatus
            // the fragment already held.
            if (owner.applyButton != null) {
                // Only status -2 disables the button; every other value enables it.
                owner.applyButton.setEnabled(owner.applyStatus == -2 ? false : true);

                // Only -1 shows the apply label; every other value, including -2, shows the
                // completed label.
                owner.applyButton.setText(owner.applyStatus == -1 ? "我要申请" : "已完成申请，点击查看进度");
            }
        }
    }

}
