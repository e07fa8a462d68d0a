/*
 * Handles the reply to a notice-content request and writes the resulting text into the owning
 * activity's messageTextView. A reply counts as successful only when its "result" object has a
 * "code" of "0"; any other reply leaves the view untouched. The "data" field holds a JSON string
 * that is parsed a second time to read "content". Empty data, blank content or a parse failure
 * each put a built-in notice in the view instead.
 */
package com.valrara.thin.activity;

import android.text.TextUtils;

import com.valrara.thin.net.callback.JsonCallback;
import com.valrara.thin.util.StringUtil;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通知内容回调
 */
class ContentResponseHandler implements JsonCallback {
    /**
     * The activity whose messageTextView receives the text.
     */
    final SystemMessageActivity activity;

    ContentResponseHandler(SystemMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(JSONObject json, Map<String, String> headers) {
        // Returns silently on a null body, a missing "result" object or any code other than "0".
        if (json == null || json.optJSONObject("result") == null || !TextUtils.equals(json.optJSONObject("result").optString("code"), "0")) {
            return;
        }
        try {
            // optString gives "" when the field is absent, so the emptiness check below also
            // covers a missing field.
            String data = json.optString("data");
            if (TextUtils.isEmpty(data)) {
                this.activity.messageTextView.setText("积分告知内容：\n一：瘦啦积分调整告知：\n最新版本将取消瘦啦打赏分和被打赏分，统一兑换成积分，兑换比例为1:1。例：瘦啦打赏分1500分，瘦啦被打赏分500分，兑换积分为2000分。\n二：积分获得途径：\n积分签到，连续签到3天可额外获赠10积分，第四天重新开始，用户在资讯板块-记录和分析板块发表内容，后台审核通过后均可以获得积分奖励，累计足够的积分，可以直接兑换积分商城奖品。");
                return;
            }
            String message = new JSONObject(data).optString("content");
            // Trimming makes whitespace-only content count as blank, so the built-in notice is
            // shown.
            if (StringUtil.isEmpty((CharSequence) message.trim())) {
                this.activity.messageTextView.setText("为了提高用户体验：\n一：新版本将取消瘦啦打赏分和被打赏分，统一兑换成积分，兑换比例为1:1。例：瘦啦打赏分1500 瘦啦被打赏分500，兑换积分为2000分。\n二：积分获得途经：\n1：用户每天第一次登入可以获得积分。\n2：用户在资讯板块-记录和分享板块发表内容，后台审核通过后均可以获得积分奖励，在积分商城显示积分，累计足够的积分， 既可直接兑换积分商城奖品\n三：本次瘦啦更新，用户不会获得任何积分，积分商城也将关闭，暂不支持兑换任何产品，预计7月份新版本中将恢复积分获得，以及积分商城兑换功能。");
            } else {
                this.activity.messageTextView.setText(message);
            }
        } catch (JSONException e) {
            // Malformed nested JSON in "data" shows the same fallback text as blank content.
            this.activity.messageTextView.setText("为了提高用户体验：\n一：新版本将取消瘦啦打赏分和被打赏分，统一兑换成积分，兑换比例为1:1。例：瘦啦打赏分1500 瘦啦被打赏分500，兑换积分为2000分。\n二：积分获得途经：\n1：用户每天第一次登入可以获得积分。\n2：用户在资讯板块-记录和分享板块发表内容，后台审核通过后均可以获得积分奖励，在积分商城显示积分，累计足够的积分， 既可直接兑换积分商城奖品\n三：本次瘦啦更新，用户不会获得任何积分，积分商城也将关闭，暂不支持兑换任何产品，预计7月份新版本中将恢复积分获得，以及积分商城兑换功能。");
            e.printStackTrace();
        }
    }

    /**
     * Failures are ignored, so the view keeps whatever text it already had.
     */
    @Override
    public void onFail(String errorMsg) {
    }
}
