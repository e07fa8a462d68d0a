/*
 * Handles the result of the exchange request made from ItemDetailActivity.
 */
package com.valrara.thin.activity;

import android.content.Intent;

import com.valrara.thin.net.callback.JsonCallback;
import com.valrara.thin.util.ToastUtil;

import java.util.Map;

import org.json.JSONObject;

/**
 * 兑换结果: 成功 (result.code 0) 转到兑换成功页并关闭详情, 否则提示原因.
 */
class PurchaseResultCallback implements JsonCallback {
    final ItemDetailActivity activity;

    PurchaseResultCallback(ItemDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(JSONObject response, Map<String, String> params) {
        JSONObject result = response.optJSONObject("result");
        // A missing result object counts as a failure. For example,
        // {"result":{"code":3,"message":"..."}} shows that message as a toast.
        if (result != null && result.optInt("code") == 0) {
            activity.startActivity(new Intent(activity, PurchaseSuccessActivity.class));
            activity.finish();
        } else {
            // With no result object, the fixed text 兑换失败 is shown instead.
            ToastUtil.showToast(activity, result == null ? "兑换失败" : result.optString("message"));
        }
    }

    @Override
    public void onFail(String error) {
        // A request failure shows its error text unchanged.
        ToastUtil.showToast(activity, error);
    }
}
